/*
 * Drives MainGoogle under Robolectric as a player would. Each test launches the activity from its
 * launcher intent, clicks or holds its buttons, and moves a paused clock forward one millisecond
 * at a time, so frame callbacks and the game's posted runnables fire in order. The helpers share
 * the controller and game fields, which every launch() replaces. A second launch() in one test
 * therefore builds a fresh activity while preferences written by the first stay in place, which is
 * how the sound, sign-in and leaderboard choices are checked across launches. Sign-in and
 * leaderboard state also live in shared preferences.
 */
package com.renriza.Quadricycles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.kart.racing.isl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** Runs on a 1080x1920 screen (robolectric.properties), the size MainGoogle's comments work with. */
@RunWith(RobolectricTestRunner.class)
public class MainGoogleTest
{
    /**
     * Replaced on every launch(); the lifecycle test drives pause, resume, stop and destroy
     * through it.
     */
    ActivityController<MainGoogle> controller;
    /**
     * The activity under test; tests read its views and package-visible fields directly and
     * overwrite some, such as score, to force an outcome.
     */
    MainGoogle game;

    /** Launches MainGoogle from the manifest's launcher entry, as Android does. */
    void launch()
    {
        // Frames then come at their own times, and the clock moves only by tick().
        ShadowChoreographer.setPaused(true);
        // Gives every media source a 1000 ms length and no preparation delay, so anything the
        // activity plays needs no real file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Resolves to the activity the manifest declares as the package's launcher; it is null
        // when no such entry exists.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.kart.racing.isl");
        // setup() runs create, start, postCreate, resume and visible, so the onStart sign-in check
        // and the first layout have happened by the next line.
        controller = Robolectric.buildActivity(MainGoogle.class, intent).setup();
        game = controller.get();
        // 100 ms lets the first frames, layout and any posted start-up work run before a test
        // reads view sizes or state.
        tick(100);
    }

    /** Advances the clock a millisecond at a time, so each frame and each MOVE runs when it is due. */
    static void tick(long ms)
    {
        // tick(100) makes 100 idleFor calls, each advancing the looper clock by 1 ms and running
        // only the tasks due by then.
        for(long i = 0; i < ms; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    void click(int id)
    {
        // performClick calls the listener directly, with no touch events; the 1 ms tick then runs
        // whatever it posted with no delay.
        game.findViewById(id).performClick();
        tick(1);
    }

    int image(int id)
    {
        // Compares the drawable resource id the view was last given, not pixels, so tests assert
        // against R.drawable ids.
        return shadowOf(((ImageView)game.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String text(int id)
    {
        return ((TextView)game.findViewById(id)).getText().toString();
    }

    boolean showing(int id)
    {
        // INVISIBLE and GONE both count as not showing.
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts a race and keeps the quads out of the way while the hero drives. */
    void startWithoutTraffic()
    {
        click(R.id.btn_start);
        // Tests using this expect hidden quads to cause no crash, yet still to move, score when
        // passed and respawn.
        for(ImageView quad : game.quads) quad.setVisibility(View.INVISIBLE);
    }

    long leaderboardBest()
    {
        // A one-element array lets the lambda write the answer; -1 remains when nothing was ever
        // submitted, because the callback then sees a null score.
        long[] best = {-1};
        // The answer arrives through a post to the main looper, so the callback has not run when
        // setResultCallback returns.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(game.getApiClient(), game.getString(R.string.leaderboard_id),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(result -> { if(result.getScore() != null) best[0] = result.getScore().getRawScore(); });
        // One tick runs that post before best[0] is read.
        tick(1);
        return best[0];
    }

    @Test
    public void launchShowsMainSectionFullscreenWithMusicFontsAndBanner()
    {
        launch();
        assertTrue(showing(R.id.main));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.game).getVisibility());
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 0.2 is the unmuted volume every sound check expects; 0 means silenced.
        assertEquals(0.2f, shadowOf(game.mp).getLeftVolume(), 0);
        assertTrue(game.mp.isPlaying());
        assertEquals(R.drawable.button_sound, image(R.id.btn_sound));
        assertEquals(R.drawable.button_sign_in, image(R.id.btn_sign));
        // Any typeface other than the default shows that a custom font reached the timer text.
        assertNotEquals(android.graphics.Typeface.DEFAULT, ((TextView)game.findViewById(R.id.txt_time)).getTypeface());
        assertEquals(3, game.anim_explode.getNumberOfFrames());
        // The banner view takes height only after loadAd, so a positive height shows that the
        // launch added a banner and asked it to load.
        assertTrue(((ViewGroup)game.findViewById(R.id.admob)).getChildAt(0).getHeight() > 0);
        // A positive width confirms that layout ran within launch().
        assertTrue(game.findViewById(R.id.btn_play).getWidth() > 0);
    }

    @Test
    public void offlineLaunchAndRaceEndShowNoAds()
    {
        ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test expects neither a banner nor an interstitial after the
        // race.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals(0, ((ViewGroup)game.findViewById(R.id.admob)).getChildCount());
        startWithoutTraffic();
        game.t = 1;
        // 5000 ms covers the race's end and the return to the main section.
        tick(5000);
        assertTrue(showing(R.id.main));
        // The interstitial shows as a Toast, so a count of zero means none was shown.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void startPlacesHeroAndQuadsAndFadesHintsIntoProgress()
    {
        launch();
        click(R.id.btn_start);
        assertTrue(showing(R.id.game));
        assertFalse(showing(R.id.main));
        assertEquals("30", text(R.id.txt_time));
        // Lane spacing is 204/4 = 51 dp; the three quads sit 51 dp apart, with the middle one
        // centred on x = 540 of the 1080 px screen.
        float lane = game.DpToPx(204 / 4);
        assertEquals(lane, game.quads.get(1).getX() - game.quads.get(0).getX(), 0.01);
        assertEquals(lane, game.quads.get(2).getX() - game.quads.get(1).getX(), 0.01);
        assertEquals(1080 / 2f, game.quads.get(1).getX() + game.quads.get(1).getWidth() / 2f, 0.01);
        // Every quad starts above the top edge.
        for(ImageView quad : game.quads) assertTrue(quad.getY() < 0);
        // A set of three speeds means no two quads share one.
        assertEquals(3, new HashSet<>(game.quads_speed).size());
        // MOVE and TIMER are both expected to be queued as soon as the race starts.
        assertTrue(game.h.hasCallbacks(game.MOVE));
        assertTrue(game.h.hasCallbacks(game.TIMER));
        assertEquals(1080 / 2f, game.hero.getX() + game.hero.getWidth() / 2f, 1);
        // The hero's top sits 640/4 = 160 dp above the 1920 px bottom edge.
        assertEquals(1920 - game.DpToPx(640 / 4), game.hero.getY(), 0.01);

        // Counting from the click: at about 2.9 s the controls hint is still fully shown and the
        // progress bar hidden; by 4.1 s the hint has faded out; by 5.2 s the bar has faded in.
        tick(2900);
        assertEquals(1, game.findViewById(R.id.controls).getAlpha(), 0);
        assertEquals(0, game.findViewById(R.id.progress).getAlpha(), 0);
        tick(1200);
        assertEquals(0, game.findViewById(R.id.controls).getAlpha(), 0);
        tick(1100);
        assertEquals(1, game.findViewById(R.id.progress).getAlpha(), 0);
    }

    @Test
    public void drivingBuildsSpeedSteersBrakesAndScrollsTheRoad()
    {
        launch();
        startWithoutTraffic();
        tick(3000);
        // After 3 s speed_y is expected to have settled at exactly 13 dp, the value the braking
        // check below halves.
        assertEquals(game.DpToPx(13), game.speed_y, 0.001);
        assertTrue(((ProgressBar)game.findViewById(R.id.progress)).getProgress() > 0);
        // Sorted by Y, the three road tiles must stand exactly one tile height apart, so they stay
        // stacked with no gap or overlap.
        float[] road = {game.road0.getY(), game.road1.getY(), game.road2.getY()};
        Arrays.sort(road);
        assertEquals(game.road0.getHeight(), road[1] - road[0], 0.01);
        assertEquals(game.road0.getHeight(), road[2] - road[1], 0.01);

        float x = game.hero.getX();
        // Holding is simulated with setPressed, so steering is expected to follow each button's
        // pressed state during the race, not click events.
        game.findViewById(R.id.btn_left).setPressed(true);
        tick(30);
        assertTrue(game.hero.getX() < x);
        assertTrue(game.hero.getRotation() < 0);
        assertEquals(R.drawable.hero_left, image(R.id.hero));
        game.findViewById(R.id.btn_left).setPressed(false);
        game.findViewById(R.id.btn_right).setPressed(true);
        tick(100);
        assertTrue(game.hero.getRotation() > 0);
        assertEquals(R.drawable.hero_right, image(R.id.hero));
        game.findViewById(R.id.btn_right).setPressed(false);
        // 300 ms after release, speed_x should be back to 0 and the upright sprite restored.
        tick(300);
        assertEquals(0, game.speed_x, 0);
        assertEquals(R.drawable.hero, image(R.id.hero));

        game.findViewById(R.id.btn_break).setPressed(true);
        // 300 ms of braking should take speed_y below half of 13 dp.
        tick(300);
        assertTrue(game.speed_y < game.DpToPx(13) / 2);
    }

    @Test
    public void heroStaysOnTheRoadAndCannotSteerWhileStopped()
    {
        launch();
        startWithoutTraffic();
        game.findViewById(R.id.btn_break).setPressed(true);
        tick(200);
        float x = game.hero.getX();
        game.findViewById(R.id.btn_left).setPressed(true);
        // Once braked to a stop, holding left must leave X unchanged.
        tick(200);
        assertEquals(x, game.hero.getX(), 0);
        game.findViewById(R.id.btn_break).setPressed(false);

        // Five seconds of left drives the hero to the left road edge, 312/4 = 78 dp left of
        // centre: X = 540 px - 78 dp, and upright again.
        tick(5000);
        assertEquals(1080 / 2 - game.DpToPx(312 / 4), game.hero.getX(), 0.01);
        assertEquals(0, game.hero.getRotation(), 0.01);
        game.findViewById(R.id.btn_left).setPressed(false);
        game.findViewById(R.id.btn_right).setPressed(true);
        tick(5000);
        // Holding right ends with the hero's right side 78 dp right of centre: X + width = 540 px
        // + 78 dp.
        assertEquals(1080 / 2 - game.hero.getWidth() + game.DpToPx(312 / 4), game.hero.getX(), 0.01);
    }

    @Test
    public void reachingTheDistanceRestartsProgressAndShowsTheRefilledClock()
    {
        launch();
        startWithoutTraffic();
        tick(2500);
        ProgressBar progress = game.findViewById(R.id.progress);
        // One short of game.distance puts the hero just before the goal; within 20 ms the bar must
        // wrap to under 1% and the clock read 30 again.
        progress.setProgress(game.distance - 1);
        tick(20);
        assertTrue(progress.getProgress() < game.distance / 100);
        assertEquals(30, game.t);
        assertEquals("30", text(R.id.txt_time));
    }

    @Test
    public void passingAQuadScoresAndRespawnsItWithADistinctSpeed()
    {
        launch();
        startWithoutTraffic();
        // Just after the start the hero is slower than every quad, so they climb: one that
        // leaves through the top is recycled without scoring.
        ImageView quad = game.quads.get(0);
        // A pixel below -1920, one screen height above the top; Y still above -1920 afterwards
        // shows the quad was moved back instead of climbing past.
        quad.setY(-1920 + 1);
        tick(20);
        assertTrue(quad.getY() > -1920);
        assertEquals(0, game.score);

        tick(1500);
        // By now the hero outpaces the quads, so one placed a pixel above the bottom edge leaves
        // through it and respawns above the screen.
        quad.setY(1920 - 1);
        float speed = game.speed_y;
        tick(20);
        assertTrue(quad.getY() < 0);
        assertTrue(game.score > 0);
        // Passing one quad is expected to add speed_y truncated to int, within 1.
        assertEquals((int)speed, game.score, 1);
        assertEquals(3, new HashSet<>(game.quads_speed).size());
        assertTrue(showing(R.id.hero));
    }

    @Test
    public void crashExplodesOverTheHeroAndEndsTheRace()
    {
        launch();
        click(R.id.btn_start);
        // Traffic is left visible here, and 100 ms lets the race settle before a quad is placed
        // exactly on the hero, so a collision follows within 20 ms.
        tick(100);
        game.quads.get(1).setX(game.hero.getX());
        game.quads.get(1).setY(game.hero.getY());
        tick(20);
        assertFalse(showing(R.id.hero));
        assertEquals(game.getString(R.string.game_over), text(R.id.mess));
        assertTrue(showing(R.id.mess));
        View explode = game.findViewById(R.id.explode);
        // The explosion must be centred horizontally on the hero, within 1 px.
        assertEquals(game.hero.getX() + game.hero.getWidth() / 2f, explode.getX() + explode.getWidth() / 2f, 1);
        assertTrue(game.anim_explode.isRunning());
        // The countdown stops at the crash; about 3 s later the main section returns.
        assertFalse(game.h.hasCallbacks(game.TIMER));
        tick(3000);
        assertTrue(showing(R.id.main));
    }

    @Test
    public void crashTestFollowsTheHerosTilt()
    {
        launch();
        click(R.id.btn_start);
        // The quad's box reaches just past the upright hero's top-right body point.
        ImageView quad = game.quads.get(0);
        quad.setX(game.hero.getX() + game.hero.getWidth() - game.DpToPx(5));
        quad.setY(game.hero.getY() - game.DpToPx(25));
        tick(20);
        assertTrue(showing(R.id.hero));
        // A 5 degree tilt makes the same box overlap, so the crash test is expected to use the
        // rotated body points rather than the upright bounds.
        game.hero.setRotation(5);
        tick(20);
        assertFalse(showing(R.id.hero));
    }

    @Test
    public void timeUpShowsTheMessageAndEndsTheRace()
    {
        launch();
        startWithoutTraffic();
        // 1.1 s allows one countdown step, 30 to 29.
        tick(1100);
        assertEquals("29", text(R.id.txt_time));
        game.t = 1;
        tick(1000);
        assertEquals("0", text(R.id.txt_time));
        assertEquals(game.getString(R.string.time), text(R.id.mess));
        // The pause button is hidden once time is up, and driving stops.
        assertFalse(showing(R.id.btn_play));
        assertFalse(game.h.hasCallbacks(game.MOVE));
        tick(3000);
        assertTrue(showing(R.id.main));
    }

    @Test
    public void pauseStopsTheRaceAndPlayResumesIt()
    {
        launch();
        startWithoutTraffic();
        tick(500);
        // The pause comes at about 0.5 s, before the first second has elapsed, so the clock must
        // still read 30 after 3 s and the quad must not move.
        click(R.id.btn_play);
        float y = game.quads.get(0).getY();
        tick(3000);
        assertEquals("30", text(R.id.txt_time));
        assertEquals(y, game.quads.get(0).getY(), 0);
        click(R.id.btn_play);
        tick(1100);
        assertEquals("29", text(R.id.txt_time));
        assertNotEquals(y, game.quads.get(0).getY(), 0);
    }

    @Test
    public void raceEndKeepsOnlyABetterBestSubmitsItAndShowsTheInterstitial()
    {
        launch();
        // Signing in first lets the race end submit its score to the leaderboard.
        click(R.id.btn_sign);
        startWithoutTraffic();
        game.score = 120;
        game.t = 1;
        // 4200 ms covers the last second, the end message and the return to the menu.
        tick(4200);
        assertTrue(showing(R.id.main));
        assertEquals(120, game.sp.getInt("score", 0));
        assertTrue(text(R.id.txt_title).contains("120"));
        assertEquals(120, leaderboardBest());
        // The interstitial's load answers a second after it is requested, and its Toast text is
        // the ad unit id.
        tick(1000);
        assertEquals(game.getString(R.string.adMob_interstitial), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_start);
        // A worse 50 must leave the saved best and the title at 120.
        game.score = 50;
        game.t = 1;
        tick(4200);
        assertEquals(120, game.sp.getInt("score", 0));
        assertTrue(text(R.id.txt_title).contains("120"));
    }

    @Test
    public void noInterstitialOverARaceThatHasStarted()
    {
        launch();
        startWithoutTraffic();
        game.t = 1;
        tick(4200);
        // A race begun before the interstitial has loaded is expected not to be covered by it once
        // it loads.
        click(R.id.btn_start);
        tick(1000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void soundToggleSilencesMusicAndLastsAcrossLaunches()
    {
        launch();
        // The mute choice is stored under "mute" and must survive the relaunch below.
        click(R.id.btn_sound);
        assertTrue(game.sp.getBoolean("mute", false));
        assertEquals(0, shadowOf(game.mp).getLeftVolume(), 0);
        assertEquals(R.drawable.button_mute, image(R.id.btn_sound));

        launch();
        assertEquals(R.drawable.button_mute, image(R.id.btn_sound));
        assertEquals(0, shadowOf(game.mp).getLeftVolume(), 0);
        click(R.id.btn_sound);
        assertFalse(game.sp.getBoolean("mute", true));
        assertEquals(0.2f, shadowOf(game.mp).getLeftVolume(), 0);
        assertEquals(R.drawable.button_sound, image(R.id.btn_sound));
    }

    @Test
    public void backLeavesARaceWithoutSavingThenLeavesTheApp()
    {
        launch();
        startWithoutTraffic();
        game.score = 500;
        // Back during a race returns to the menu and stops MOVE; 4.2 s later, the 500 forced into
        // score must still be unsaved.
        game.onBackPressed();
        assertTrue(showing(R.id.main));
        assertFalse(game.h.hasCallbacks(game.MOVE));
        tick(4200);
        assertFalse(game.sp.contains("score"));
        assertFalse(game.isFinishing());
        // Back from the menu finishes the activity, as the exit button does below.
        game.onBackPressed();
        assertTrue(game.isFinishing());

        launch();
        click(R.id.btn_exit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void signInAndOutFollowTheIconAndSignInLastsAcrossLaunches()
    {
        launch();
        click(R.id.btn_sign);
        assertTrue(game.getApiClient().isConnected());
        assertEquals(R.drawable.button_sign_out, image(R.id.btn_sign));

        launch();
        assertTrue(game.getApiClient().isConnected());
        assertEquals(R.drawable.button_sign_out, image(R.id.btn_sign));
        click(R.id.btn_sign);
        assertFalse(game.getApiClient().isConnected());
        assertEquals(R.drawable.button_sign_in, image(R.id.btn_sign));

        // Sign-out stored signed_in as false, so this launch must not connect.
        launch();
        assertFalse(game.getApiClient().isConnected());
    }

    @Test
    public void leaderboardSignsInSubmitsTheBestOpensAndTakesABetterScore()
    {
        launch();
        // A local best of 300 with no leaderboard entry: the button must sign in, submit 300 and
        // open the board with request code 9999.
        game.ed.putInt("score", 300).commit();
        click(R.id.btn_leaderboard);
        assertTrue(game.getApiClient().isConnected());
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9999, opened.requestCode);
        assertEquals(game.getString(R.string.leaderboard_id), opened.intent.getStringExtra("leaderboard_id"));
        assertEquals(300, leaderboardBest());

        // A better 700 sent straight to the leaderboard must be copied into the local best on the
        // next open, once its load answer arrives within 10 ms.
        Games.Leaderboards.submitScore(game.getApiClient(), game.getString(R.string.leaderboard_id), 700);
        click(R.id.btn_leaderboard);
        tick(10);
        assertEquals(700, game.sp.getInt("score", 0));
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());

        // A later sign-in does not open the leaderboard again.
        click(R.id.btn_sign);
        click(R.id.btn_sign);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void pauseSilencesResumeRestoresUnlessMutedDestroyReleases()
    {
        launch();
        click(R.id.btn_start);
        // Leaving the foreground silences music even when not muted; resume restores 0.2 unless
        // the mute preference is set.
        controller.pause();
        assertFalse(game.isForeground);
        assertEquals(0, shadowOf(game.mp).getLeftVolume(), 0);
        controller.resume();
        assertEquals(0.2f, shadowOf(game.mp).getLeftVolume(), 0);
        game.ed.putBoolean("mute", true).commit();
        controller.pause().resume();
        assertEquals(0, shadowOf(game.mp).getLeftVolume(), 0);

        View banner = ((ViewGroup)game.findViewById(R.id.admob)).getChildAt(0);
        // Destroy must release the media (state END), clear both runnables and destroy the banner,
        // which then measures to height 0.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.mp).getState());
        assertFalse(game.h.hasCallbacks(game.MOVE));
        assertFalse(game.h.hasCallbacks(game.TIMER));
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, banner.getMeasuredHeight());
    }
}
