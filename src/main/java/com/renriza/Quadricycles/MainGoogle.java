/*
 * Runs a top-down racing game inside a Play Games sign-in activity: the player steers one sprite
 * past three oncoming sprites on a looping road and scores by overtaking them. onCreate loads
 * music, sounds and fonts and sizes views through SCALE. The start button calls START, which
 * resets state and drives three callbacks on the shared Handler h: MOVE every 10 ms for physics,
 * hits and scrolling, TIMER once a second for the countdown, and STOP once, after a crash or
 * time-out, to save and submit the best score and request an interstitial. All three read and
 * write the same game fields on the main thread, and every exit path (STOP, back, onDestroy)
 * removes all three from h. The stored "mute" and "score" preferences persist across runs and gate
 * every sound and best-score update.
 */
package com.renriza.Quadricycles;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.kart.racing.isl.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The two layout sections, main and game, are swapped in place by show_section rather than by
 * separate activities.
 */
public class MainGoogle extends BaseGameActivity
{
    //config---------------------------------------------------------------------------------------
    final float speed = 13; //skorost' dvizheniya
    final float turn  = 1.0f; //skorost' povorota(ot 0 do beskonechnosti)
    /**
     * Degrees of tilt per unit of sideways speed; MOVE multiplies speed_x by this and divides by
     * DpToPx(1).
     */
    final float rotation = 5; //ugol naklona geroya pri povorote
    /**
     * Seconds on the countdown; t is reset to this by START and each time the progress bar reaches
     * distance.
     */
    final int time = 30; //vremya v sekundah

    /**
     * Progress-bar maximum, counted in pixels of forward travel; at the full speed of about 46 px
     * per tick on a 1920-pixel-long screen, one lap takes roughly 1090 ticks.
     */
    final int distance = 50000; //dlina puti do konca urovnya

    final boolean show_admob_smart = true;
    final boolean show_admob_interstitial = true;
    //---------------------------------------------------------------------------------------------



    //obshie peremennye I ob"ekti------------------------------------------------------------------
    final Handler h = new Handler();
    SharedPreferences sp;
    /**
     * A single editor is kept for the activity's life and committed after each change to mute or
     * score.
     */
    SharedPreferences.Editor ed;
    int screen_width;
    int screen_height;
    /**
     * Back handling and the interstitial listener read this, so it changes only through
     * show_section.
     */
    int current_section = R.id.main;
    final List<ImageView> quads = new ArrayList<ImageView>();
    /**
     * Index-aligned with quads: entry i is sprite i's own speed in px per tick, and random_quad
     * keeps all entries distinct.
     */
    final List<Float> quads_speed = new ArrayList<Float>();
    MediaPlayer mp;
    SoundPool sndpool;
    AnimationDrawable anim_explode;
    /**
     * Cleared in onPause; every sound effect checks it, so nothing plays while the activity is in
     * the background.
     */
    boolean isForeground   = true;
    int snd_result;
    int snd_explode;
    int snd_time_up;
    int snd_game_over;
    int snd_go;
    /**
     * Sum of the hero's truncated forward speed at each moment a sprite leaves the bottom, so
     * faster overtakes score more.
     */
    int score;
    /**
     * Holds whichever fade is current, first START's control fade-out and then the progress
     * fade-in that replaces it, so STOP and back cancel the one running.
     */
    ObjectAnimator anim_controls;
    /**
     * Set by the play toggle; MOVE and TIMER still repost themselves while it is true but skip
     * their work.
     */
    boolean game_paused;
    /**
     * Request flag consumed by onSignInSucceeded, so the leaderboard opens after a sign-in that
     * the leaderboard button began.
     */
    boolean show_leaderboard;
    /**
     * Null when no network was present at creation; onDestroy checks for that before destroying
     * it.
     */
    AdView adMob_smart;
    InterstitialAd adMob_interstitial;
    //---------------------------------------------------------------------------------------------




    //kontrolery igri------------------------------------------------------------------------------
    int t; //schetchik vremeni(nachinaetsya s time)
    ImageView hero;
    /**
     * Negative means leftward; its limit scales with speed_y.
     */
    float speed_x; //skorost' po oraxi X(to polozhitel'noe to otricatel'noe chislo)
    /**
     * Forward speed in pixels per tick, from 0 up to DpToPx(speed); it scrolls the road and shifts
     * the oncoming sprites.
     */
    float speed_y; //skorost' po oraxi Y
    /**
     * Three stacked tiles, each recycled to the top once it scrolls off the bottom.
     */
    ImageView road0; //kartinki dlya sozdaniya dvizheniya dorogi
    ImageView road1;
    ImageView road2;
    //---------------------------------------------------------------------------------------------




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets up views, audio and scaling only; play begins when btn_start calls START.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_google);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        ed = sp.edit();

        add_admob_smart();

        hero  = (ImageView)findViewById(R.id.hero);
        road0 = (ImageView)findViewById(R.id.road0);
        road1 = (ImageView)findViewById(R.id.road1);
        road2 = (ImageView)findViewById(R.id.road2);

        mp = new MediaPlayer();
        try
        {
            AssetFileDescriptor afd = getAssets().openFd("snd_bg.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setLooping(true);
            // Music always plays on loop and mute is done purely by volume, so it starts silent
            // and is raised to 0.2 only when the mute preference is off.
            mp.setVolume(0.0f,0.0f);
            mp.prepare();
            mp.start();
        }
        catch(Exception exception){}
        if(sp.getBoolean("mute",false)) ((ImageView)findViewById(R.id.btn_sound)).setImageResource(R.drawable.button_mute);
        else mp.setVolume(0.2f,0.2f);


        // Up to three effects may overlap; a crash plays two at once.
        sndpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        try
        {
            snd_result = load_sound("snd_result.mp3");
            snd_explode = load_sound("snd_explode.mp3");
            snd_time_up = load_sound("snd_time_up.mp3");
            snd_game_over = load_sound("snd_game_over.mp3");
            snd_go = load_sound("snd_go.mp3");
        }
        catch(IOException e){}

        // Together with onWindowFocusChanged, this re-applies immersive mode whenever the system
        // bars reappear.
        findViewById(R.id.all).setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                hide_navigation_bar();
            }
        });

        // Index order fixes lanes: quad0 left, quad1 centre, quad2 right, as placed in START.
        quads.add((ImageView)findViewById(R.id.quad0));
        quads.add((ImageView)findViewById(R.id.quad1));
        quads.add((ImageView)findViewById(R.id.quad2));
        // Placeholder slots so random_quad can set(i, ...); zero can never be drawn, because the
        // smallest random speed is DpToPx(2.6).
        quads_speed.add(0f);
        quads_speed.add(0f);
        quads_speed.add(0f);

        anim_explode = (AnimationDrawable)getResources().getDrawable(R.drawable.explode);
        ((ImageView)findViewById(R.id.explode)).setImageDrawable(anim_explode);
        // The explosion keeps animating off-screen until a crash moves it onto the hero.
        anim_explode.start();

        Typeface font = Typeface.createFromAsset(getAssets(),"CooperBlack.otf");
        ((TextView)findViewById(R.id.txt_time)).setTypeface(font);
        ((TextView)findViewById(R.id.mess)).setTypeface(font);

        SCALE();
    }



    //masshtabirovanie ekrana----------------------------------------------------------------------
    void SCALE()
    {
        //<kontrolery>-----------------------------------------------------------------------------
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)findViewById(R.id.btn_play).getLayoutParams();
        // Each size is a quarter of a design value passed through DpToPx, e.g. 200/4 is the
        // integer 50, which on a 1920x1080 screen gives 50*1920/540, about 177 px.
        l.width = (int)DpToPx(200/4);
        l.height = (int)DpToPx(200/4);
        l.setMargins(0, (int)DpToPx(28/4), (int)DpToPx(28/4), 0);
        findViewById(R.id.btn_play).setLayoutParams(l);

        // Three tiles 340 units tall span 1020 units against a 540-unit long side, so the column
        // still covers the screen while one tile is being moved up.
        road0.getLayoutParams().width = (int)DpToPx(1992/4);
        road0.getLayoutParams().height = (int)DpToPx(1360/4);

        road1.getLayoutParams().width = (int)DpToPx(1992/4);
        road1.getLayoutParams().height = (int)DpToPx(1360/4);

        road2.getLayoutParams().width = (int)DpToPx(1992/4);
        road2.getLayoutParams().height = (int)DpToPx(1360/4);

        findViewById(R.id.hero).getLayoutParams().width   = (int)DpToPx(192/4);
        findViewById(R.id.hero).getLayoutParams().height  = (int)DpToPx(240/4);

        findViewById(R.id.quad0).getLayoutParams().width  = (int)DpToPx(192/4);
        findViewById(R.id.quad0).getLayoutParams().height = (int)DpToPx(240/4);

        findViewById(R.id.quad1).getLayoutParams().width  = (int)DpToPx(192/4);
        findViewById(R.id.quad1).getLayoutParams().height = (int)DpToPx(240/4);

        findViewById(R.id.quad2).getLayoutParams().width  = (int)DpToPx(192/4);
        findViewById(R.id.quad2).getLayoutParams().height = (int)DpToPx(240/4);

        findViewById(R.id.explode).getLayoutParams().width  = (int)DpToPx(600/4);
        findViewById(R.id.explode).getLayoutParams().height = (int)DpToPx(600/4);

        findViewById(R.id.arrow_left).getLayoutParams().width  = (int)DpToPx(320/4);
        findViewById(R.id.arrow_left).getLayoutParams().height = (int)DpToPx(320/4);

        findViewById(R.id.arrow_right).getLayoutParams().width  = (int)DpToPx(320/4);
        findViewById(R.id.arrow_right).getLayoutParams().height = (int)DpToPx(320/4);

        findViewById(R.id.arrow_break).getLayoutParams().width  = (int)DpToPx(320/4);
        findViewById(R.id.arrow_break).getLayoutParams().height = (int)DpToPx(320/4);


        ((TextView)findViewById(R.id.txt_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(96/4));
        FrameLayout.LayoutParams l1 = (FrameLayout.LayoutParams) findViewById(R.id.txt_time).getLayoutParams();
        l1.setMargins((int)DpToPx(28/4), 0,0,0);
        findViewById(R.id.txt_time).setLayoutParams(l1);
        //</kontrolery>----------------------------------------------------------------------------



        //<texts>----------------------------------------------------------------------------------
        ((TextView)findViewById(R.id.mess)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(120/4));

        ((TextView)findViewById(R.id.txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(120/4));
        //</texts>---------------------------------------------------------------------------------
    }
    //---------------------------------------------------------------------------------------------


 

    //START-----------------------------------------------------------------------------------------
    void START()
    {
        // Must run after layout, because it places views using the measured sizes of all, the
        // sprites, the road and the hero.
        show_section(R.id.game);

        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        ((ToggleButton)findViewById(R.id.btn_play)).setChecked(true);
        score = 0;
        speed_x = 0;
        speed_y = 0;
        t = time;
        game_paused = false;

        findViewById(R.id.controls).setAlpha(1);
        findViewById(R.id.progress).setAlpha(0);

        ((TextView)findViewById(R.id.txt_time)).setText(String.valueOf(t));
        hero.setVisibility(View.VISIBLE);
        // Parks the explosion far off-screen.
        findViewById(R.id.explode).setX(-DpToPx(1000));
        findViewById(R.id.explode).setY(-DpToPx(1000));

        findViewById(R.id.mess).setVisibility(View.GONE);
        hero.setImageResource(R.drawable.hero);

        // The size is captured per game, so random_quad and MOVE use the size measured at the last
        // START.
        screen_width  = findViewById(R.id.all).getWidth();
        screen_height = findViewById(R.id.all).getHeight();

        ((ProgressBar)findViewById(R.id.progress)).setMax(distance);
        ((ProgressBar)findViewById(R.id.progress)).setProgress(0);

        findViewById(R.id.progress).setX(DpToPx(40/4));
        // The bar sits 20 units above the bottom, 10 units high, inset 10 units from each side.
        findViewById(R.id.progress).setY(screen_height - (int)DpToPx(80/4));
        findViewById(R.id.progress).getLayoutParams().width  = (int)(screen_width - DpToPx(80/4));
        findViewById(R.id.progress).getLayoutParams().height = (int)DpToPx(40/4);

        // Three lanes 51 units apart, centred on the screen's middle.
        findViewById(R.id.quad0).setX(screen_width*0.5f-findViewById(R.id.quad0).getWidth()*0.5f - DpToPx(204/4));
        findViewById(R.id.quad1).setX(screen_width*0.5f-findViewById(R.id.quad1).getWidth()*0.5f);
        findViewById(R.id.quad2).setX(screen_width*0.5f-findViewById(R.id.quad2).getWidth()*0.5f + DpToPx(204/4));


        // The tiles start stacked bottom-up, road0 on the bottom edge and road2 on top, the order
        // the recycle step in MOVE builds on.
        road0.setY(screen_height-road0.getHeight());
        road1.setY(road0.getY() - road1.getHeight());
        road2.setY(road1.getY() - road2.getHeight());


        hero.setX((screen_width-hero.getWidth())/2);
        hero.setY(screen_height-DpToPx(640/4));


        hero.setRotation(0);



        //mig s controllami:---------------------------------------------------------------------------
        anim_controls = ObjectAnimator.ofFloat(findViewById(R.id.controls), "alpha", 0);
        // Controls stay opaque for 3 s and fade out over 1 s; the listener then fades the progress
        // bar in over 1 s, reassigning anim_controls so later cancels reach that second fade.
        anim_controls.setStartDelay(3000);
        anim_controls.setDuration(1000);
        anim_controls.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationEnd(Animator animation)
            {
                anim_controls = ObjectAnimator.ofFloat(findViewById(R.id.progress), "alpha", 1);
                anim_controls.setDuration(1000);
                anim_controls.start();
            }
            public void onAnimationCancel(Animator animation) {}
        });
        anim_controls.start();
        //---------------------------------------------------------------------------------------------

        for(int i=0; i<quads.size(); i++) random_quad(i);

        if(!sp.getBoolean("mute",false) && isForeground) sndpool.play(snd_go, 0.5f, 0.5f, 0, 0, 1);

        // TIMER's first tick comes after one second, while MOVE runs its first tick immediately
        // and then reposts itself every 10 ms.
        h.postDelayed(TIMER,1000);



        MOVE.run();
    }
    //---------------------------------------------------------------------------------------------


        
    //sluchainaya poziciya i unikal'naya skorost' kvadrocikla----------------------------------
    void random_quad(int i)
    {
        // Places the sprite between 100 units and 100 units plus half the screen height above the
        // top edge, so respawns are staggered.
        quads.get(i).setY((float)(-DpToPx(400/4) - Math.random() * (screen_height*0.5f)));
        quads.get(i).setEnabled(true);

        Float random_speed = null;
        // Redraws until the value matches no slot of quads_speed, including this sprite's own old
        // one; the range is DpToPx(2.6) to DpToPx(7.8), e.g. 9.2 to 27.7 px per tick on a
        // 1920-pixel-long screen.
        while(random_speed == null || quads_speed.indexOf(random_speed)!=-1)
        {
            random_speed = DpToPx((float)(speed*0.2f+ Math.random()*(speed*0.4f)));
        }

        quads_speed.set(i, random_speed);
    }
    //---------------------------------------------------------------------------------------------




    //animatsiya dvizheniya-----------------------------------------------------------------------
    Runnable MOVE = new Runnable()
    {
        // Unless paused, each tick moves the sprites and tests hits, applies steering and braking,
        // advances progress, moves and tilts the hero, then scrolls the road; it reposts itself in
        // every case, so only removeCallbacks stops it.
        @Override
        public void run()
        {
            if(!game_paused)
            {
            //neobxodimo projtisya po korpusu machiny:-----------------------------------------------
            //iz-za togo chto mashinu vrashaut vokrug ya poluchitmassiv iz 8 chisel (4 tochki * 2
            //koordinata(X, Y))--------------------------------------------------------------------
            float[] p0 = new float[] {
                                      DpToPx(16/4), DpToPx(32/4), //cnachala tochka v otnositelnix koordinatax
                                      hero.getWidth() - DpToPx(16/4), DpToPx(32/4),
                                      DpToPx(8/4), hero.getHeight() - DpToPx(12/4),
                                      hero.getWidth() - DpToPx(8/4), hero.getHeight() - DpToPx(12/4)
                                     };

            // p0 holds four hit points inset from the hero's corners in its own coordinates;
            // mapping them through the hero's matrix turns them with the current tilt, so the hit
            // test follows the rotated body.
            float[] p = new float[8];

            //matrica geroya perevodit otnositelnye koordinaty s uchetom naklona mashiny
            //(koordinata.x == p[2*i], koordinata.y == p[2*i+1], gde i = 0,1,2,3, znachit
            //p[0], p[1] - 1 koordinata, p[2], p[3] - 2 koordinata i t. d.)------------------------
            hero.getMatrix().mapPoints(p,p0);
            //-------------------------------------------------------------------------------------




            //dvigenie mashin V protivopolozhnuyu storonu:--------------------------------------------
            for(int i=0; i<quads.size(); i++)
            {
                                // Screen speed is speed_y minus the sprite's own speed: at 46 px
                                // forward, a 20 px sprite drifts down 26 px per tick, while a
                                // stopped hero sees it climb 20 px.
                                quads.get(i).setY(
                                                  quads.get(i).getY() +
                                                      speed_y -
                                                            quads_speed.get(i)
                                                    );


                // Leaving off the bottom counts as an overtake; the float speed_y is truncated
                // when added to the int score.
                if(quads.get(i).getY()>screen_height)
                {
                    random_quad(i);
                    score+=speed_y;
                }

                // A sprite that outruns the hero far past the top is respawned without scoring.
                if(quads.get(i).getY() < -screen_height)
                {
                    random_quad(i);
                }

                    //konflikt s mashinoi:-----------------------------------------------------------
                    if(hero.getVisibility()==View.VISIBLE &&
                       quads.get(i).getVisibility()==View.VISIBLE)
                    {
                        // The visibility check before this point stops hit tests once the hero is
                        // gone, so a crash fires once.
                        boolean is_hit = false;
                        for(int j=0; j<p.length; j+=2)
                        {
                             // Each point is a zero-size rectangle; RectF.intersect compares
                             // strictly, so a hit needs the point strictly inside the sprite's
                             // box, inset by 2 units.
                             RectF rectF0 = new RectF(p[j], p[j+1], p[j], p[j+1]);
                             RectF rectF1 = new RectF(quads.get(i).getX() + DpToPx(8/4),
                                                      quads.get(i).getY() + DpToPx(8/4),
                                                      quads.get(i).getX() + quads.get(i).getWidth()  - DpToPx(8/4),
                                                      quads.get(i).getY() + quads.get(i).getHeight() - DpToPx(8/4)
                                                     );

                             if(rectF0.intersect(rectF1))
                             {
                                 is_hit = true;
                                 break;
                             }

                        }
                        if(is_hit)
                        {
                            // With the hero gone, MOVE brakes speed_y each tick, so the road
                            // scrolls to a stop.
                            hero.setVisibility(View.GONE);

                            // With the play toggle hidden, game_paused cannot change before STOP
                            // runs.
                            findViewById(R.id.btn_play).setVisibility(View.GONE);

                            findViewById(R.id.explode).setX(hero.getX()-(findViewById(R.id.explode).getWidth()-hero.getWidth())/2);
                            findViewById(R.id.explode).setY(hero.getY()-(findViewById(R.id.explode).getHeight()-hero.getHeight())/2);
                            // Stopping before starting replays the animation from its first frame.
                            anim_explode.stop();
                            anim_explode.start();

                            if(!sp.getBoolean("mute",false) && isForeground)
                            {
                                sndpool.play(snd_explode,1,1,0,0,1);
                                sndpool.play(snd_game_over,1,1,0,0,1);
                            }

                            ((TextView)findViewById(R.id.mess)).setText(R.string.game_over);
                            findViewById(R.id.mess).setVisibility(View.VISIBLE);


                            // TIMER is cancelled so the countdown cannot post a second STOP; MOVE
                            // keeps running until STOP removes it.
                            h.removeCallbacks(TIMER);
                            h.postDelayed(STOP,3000);

                            // Leaves only the sprite loop; the rest of the tick still runs.
                            break;
                        }
                    }
                    //-------------------------------------------------------------------------------
            }
            //---------------------------------------------------------------------------------------


            //upravlenie:----------------------------------------------------------------------------
            if(findViewById(R.id.btn_left).isPressed())
            {
              // Steering adds 0.5 units per tick up to (speed_y/speed) units: at full speed that
              // is DpToPx(13)/13*DpToPx(1), about 12.6 px on a 1920-pixel-long screen, and zero
              // when stopped.
              speed_x = Math.max(speed_x - DpToPx(0.5f), (speed_y/speed) * (-DpToPx(4/4)));
              hero.setImageResource(R.drawable.hero_left);
            }
            else
            if(findViewById(R.id.btn_right).isPressed())
            {
              speed_x = Math.min(speed_x + DpToPx(0.5f), (speed_y/speed) * DpToPx(4/4));
              hero.setImageResource(R.drawable.hero_right);
            }
            else
            if(speed_x!=0f)
            {
              // With no button held, sideways speed decays by 30% per tick until the snap below
              // zeroes it.
              speed_x*=0.7f;
              hero.setImageResource(R.drawable.hero);
            }
            else
            {
              hero.setImageResource(R.drawable.hero);
            }


            // Braking or a crash multiplies forward speed by 0.95 per tick; otherwise it rises 0.1
            // units per tick to DpToPx(speed), e.g. 0.36 px up to 46.2 px, reaching the cap in 130
            // ticks.
            if(findViewById(R.id.btn_break).isPressed() || hero.getVisibility()==View.GONE) speed_y = speed_y*0.95f;
            else speed_y = Math.min(speed_y + DpToPx(0.4f/4), DpToPx(speed));


            // Snapping tiny speeds to zero lets the decays end and stops the speed_x != 0 branch
            // from firing.
            if(Math.abs(speed_y)<0.1) speed_y = 0;
            if(Math.abs(speed_x)<0.1) speed_x = 0;
            //---------------------------------------------------------------------------------------


            //progress zavisit ot skorosti; pri dostizhenii distance schetchik vremeni sbrasyvaetsya:
            ((ProgressBar)findViewById(R.id.progress)).setProgress(
                    (int)(((ProgressBar)findViewById(R.id.progress)).getProgress() + speed_y));
            // ProgressBar clamps setProgress to its max, so the bar lands exactly on distance;
            // reaching it restarts the bar and refills the countdown.
            if(((ProgressBar)findViewById(R.id.progress)).getProgress()==distance)
            {
                ((ProgressBar)findViewById(R.id.progress)).setProgress(0);
                t = time;
                ((TextView)findViewById(R.id.txt_time)).setText(String.valueOf(t));
            }
            //---------------------------------------------------------------------------------------




                //povorot:-------------------------------------------------------------------------------
                hero.setX(hero.getX()+speed_x);

                                 // The hero stays within 78 units either side of the centre; at an
                                 // edge its tilt is halved and the straight sprite shown, instead
                                 // of tilt following speed_x.
                                 if(hero.getX()<screen_width/2-DpToPx(312/4))
                                 {
                                     hero.setX(screen_width/2-DpToPx(312/4));
                                     hero.setRotation(hero.getRotation()*0.5f);
                                     hero.setImageResource(R.drawable.hero);
                                 }
                                 else
                                 if(hero.getX()>screen_width/2 - hero.getWidth() + DpToPx(312/4))
                                 {
                                     hero.setX(screen_width/2 - hero.getWidth() + DpToPx(312/4));
                                     hero.setRotation(hero.getRotation()*0.5f);
                                     hero.setImageResource(R.drawable.hero);
                                 }
                                 else
                                 {
                                     // At the 12.6 px limit above, the tilt is 12.6*5/3.56, about
                                     // 18 degrees.
                                     hero.setRotation(speed_x*rotation/DpToPx(1));
                                 }
                //---------------------------------------------------------------------------------------


            //dvigenie dorogi:-----------------------------------------------------------------------
            road0.setY(road0.getY() + speed_y);
            road1.setY(road1.getY() + speed_y);
            road2.setY(road2.getY() + speed_y);

            // A tile whose top has passed the bottom moves directly above the tile that is
            // currently highest, e.g. road0 above road2 from the starting stack.
            if(road0.getY()>screen_height) road0.setY(road2.getY()-road0.getHeight());
            if(road1.getY()>screen_height) road1.setY(road0.getY()-road1.getHeight());
            if(road2.getY()>screen_height) road2.setY(road1.getY()-road2.getHeight());
            //---------------------------------------------------------------------------------------

            }//if(!game_paused)

          // Reposted even while paused, so unpausing resumes without a restart.
          h.postDelayed(MOVE, 10);
            
        }
    };
    //---------------------------------------------------------------------------------------------


        
    //animatsiya socheta vremeni-------------------------Timer----------------------------------------------------------------
    Runnable TIMER = new Runnable()
    {
        // Counts t down once a second unless paused; reaching zero ends the game by time.
        @Override
        public void run()
        {
            if(!game_paused)
            {
            t--;
            ((TextView)findViewById(R.id.txt_time)).setText(String.valueOf(t));

            // Both loops stop here, so unlike a crash the scene freezes; STOP follows 3 s later.
            if(t==0)
            {
                h.removeCallbacks(TIMER);
                h.removeCallbacks(MOVE);

                findViewById(R.id.btn_play).setVisibility(View.GONE);

                ((TextView)findViewById(R.id.mess)).setText(R.string.time);
                findViewById(R.id.mess).setVisibility(View.VISIBLE);

                if(!sp.getBoolean("mute",false) && isForeground) sndpool.play(snd_time_up, 1, 1, 0, 0, 1);

                h.postDelayed(STOP, 3000);

                // Skips the repost below, which ends the countdown.
                return;
            }
            }//if(!game_paused)

            h.postDelayed(TIMER, 1000);
        }
    };
    //---------------------------------------------------------------------------------------------


    //konec igry i pokaz rezul'tata--------------------------STOP--------------------------------------------------------
    Runnable STOP = new Runnable()
    {
        // Shared ending for crash and time-out: returns to main, stops every callback, keeps the
        // better of this score and the stored best, shows and submits that best, and requests an
        // interstitial.
        @Override
        public void run()
        {

            show_section(R.id.main);

            h.removeCallbacks(MOVE);
            h.removeCallbacks(STOP);
            h.removeCallbacks(TIMER);
            // Listeners are dropped before cancel, because cancel also delivers onAnimationEnd,
            // which would otherwise start the progress fade-in.
            anim_controls.removeAllListeners();
            anim_controls.cancel();


            // An equal or lower score leaves the stored best untouched.
            if(score>sp.getInt("score",0))
            {
                ed.putInt("score",score);
                ed.commit();
            }


            ((TextView)findViewById(R.id.txt_title)).setText(Html.fromHtml(getString(R.string.score)+"<br><br><font color='#f7f974'>" + sp.getInt("score",0) + "</font>"));

            // Submits the stored best rather than this run's score, and only while the Play Games
            // client is connected.
            if(getApiClient().isConnected()) Games.Leaderboards.submitScore(getApiClient(),getString(R.string.leaderboard_id), sp.getInt("score",0));


            if(!sp.getBoolean("mute",false) && isForeground) sndpool.play(snd_result, 1, 1, 0, 0, 1);


            add_admob_interstitial();
        }
    };
    //---------------------------------------------------------------------------------------------




    //Button press--------------------------------------------------------------------------------
    public void onClick(View v)
    {
        // Dispatches by view id; any other id is ignored.
        switch (v.getId())
        {
            case R.id.btn_play:

                // Checked means running; MOVE and TIMER read game_paused on their next tick.
                if(((ToggleButton)v).isChecked()) game_paused = false;
                else game_paused = true;

                break;

            case R.id.btn_sound:
                // Only music volume and the stored flag change; sound effects read the flag each
                // time they play.
                if(sp.getBoolean("mute",false))
                {
                    ed.putBoolean("mute",false);
                    mp.setVolume(0.2f,0.2f);
                    ((ImageView)findViewById(R.id.btn_sound)).setImageResource(R.drawable.button_sound);
                }
                else
                {
                    ed.putBoolean("mute",true);
                    mp.setVolume(0.0f,0.0f);
                    ((ImageView)findViewById(R.id.btn_sound)).setImageResource(R.drawable.button_mute);
                }
                ed.commit();
                break;

            case R.id.btn_exit:
                finish();
                break;

            ///////////////////////////////////////////////////////////////////////////////////////
            case R.id.btn_sign:
                if(getApiClient().isConnected())
                {
                    signOut();

                    // Called directly so the button switches back to its sign-in image.
                    onSignInFailed();
                }
                else
                {
                    beginUserInitiatedSignIn();
                }
                break;
            case R.id.btn_leaderboard:
                // Set before either branch, so the leaderboard opens now if connected or from
                // onSignInSucceeded once sign-in completes.
                show_leaderboard = true;

                if(getApiClient().isConnected())
                {
                    onSignInSucceeded();
                }
                else
                {
                    beginUserInitiatedSignIn();
                }

                break;
            ///////////////////////////////////////////////////////////////////////////////////////
            case R.id.btn_start:
                START();
                break;
        }
    }
    //---------------------------------------------------------------------------------------------


    @Override
    public void onBackPressed()
    {
        // In game, back abandons the run without STOP, so the score is neither saved nor
        // submitted; in main it falls through to the default behaviour.
        switch(current_section)
        {
            case R.id.game:

                 show_section(R.id.main);

                 h.removeCallbacks(MOVE);
                 h.removeCallbacks(STOP);
                 h.removeCallbacks(TIMER);
                 // anim_controls is set whenever the game section shows, since only START shows
                 // it.
                 anim_controls.removeAllListeners();
                 anim_controls.cancel();

                 break;

            case R.id.main:
                 super.onBackPressed();
                 break;
        }
    }
    

    void show_section(int section)
    {
        current_section = section;
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.game).setVisibility(View.GONE);
        // Hiding both first means exactly one section is visible afterwards.
        findViewById(current_section).setVisibility(View.VISIBLE);
    }







    @Override
    protected void onDestroy()
    {
        // Queued callbacks are removed before the players are released, so no tick reaches a
        // released SoundPool.
        h.removeCallbacks(MOVE);
        h.removeCallbacks(STOP);
        h.removeCallbacks(TIMER);

        mp.release();
        sndpool.release();


        if(adMob_smart != null) adMob_smart.destroy();

        super.onDestroy();
    }



    @Override
    protected void onPause()
    {
        isForeground = false;

        // Silences music only; effects are held back through isForeground.
        mp.setVolume(0.0f,0.0f);

        super.onPause();
    }



    @Override
    protected void onResume()
    {
        super.onResume();

        isForeground = true;

        // Music returns only when mute is off.
        if(!sp.getBoolean("mute",false) && isForeground) mp.setVolume(0.2f,0.2f);
    }







    // SoundPool keeps its own copy of the descriptor, so the asset's is closed once loaded.
    int load_sound(String name) throws IOException
    {
        AssetFileDescriptor afd = getAssets().openFd(name);
        int id = sndpool.load(afd, 1);
        afd.close();
        return id;
    }

    float DpToPx(float dp)
    {
        // Scales by the longer screen side, not density: 540 units span that side, so on a
        // 1920x1080 screen one unit is 1920/540, about 3.56 px, in either orientation.
        int sw = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        return dp * sw / 540;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void hide_navigation_bar()
    {
        // Immersive sticky mode needs KitKat; older versions keep only the fullscreen flag set in
        // onCreate.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            hide_navigation_bar();
        }
    }



    //Google Play Games sign in--------------------------------------------------------------------
    @Override
    public void onSignInSucceeded()
    {
        ((ImageView)findViewById(R.id.btn_sign)).setImageResource(R.drawable.button_sign_out);

        // Only when the leaderboard button asked: submits the stored best if one exists, then
        // opens the leaderboard screen with request code 9999.
        if(show_leaderboard)
        {

            if(sp.contains("score"))
            {
                Games.Leaderboards.submitScore(getApiClient(),getString(R.string.leaderboard_id), sp.getInt("score",0));
            }


            Intent intent = Games.Leaderboards.getLeaderboardIntent(getApiClient(), getString(R.string.leaderboard_id));
            startActivityForResult(intent,9999);
        }


        // On each sign-in, the player's all-time public score is loaded and adopted as the local
        // best if higher, so the local best catches up with a higher leaderboard value.
        PendingResult<Leaderboards.LoadPlayerScoreResult> result = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), getString(R.string.leaderboard_id), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
        result.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
        {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult)
            {
                if(scoreResult != null)
                {
                    if(scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
                    {
                        if(scoreResult.getScore() != null)
                        {
                            // This local shadows the field, so the game's score is untouched.
                            int score = (int)scoreResult.getScore().getRawScore();
                            if(score > sp.getInt("score",0))
                            {
                                ed.putInt("score",score);
                                ed.commit();
                            }
                        }
                    }
                }

            }
        });

        // Cleared whether or not the leaderboard was opened, so one press opens it at most once.
        show_leaderboard = false;
    }


    @Override
    public void onSignInFailed()
    {
        ((ImageView)findViewById(R.id.btn_sign)).setImageResource(R.drawable.button_sign_in);

        show_leaderboard = false;
    }
    //---------------------------------------------------------------------------------------------

    void add_admob_smart()
    {
       // With no active network nothing is created and adMob_smart stays null.
       ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
       if(cm.getActiveNetworkInfo()!=null)
       {
           adMob_smart = new AdView(MainGoogle.this);

           adMob_smart.setAdUnitId(getString(R.string.adMob_smart));
           adMob_smart.setAdSize(AdSize.SMART_BANNER);
           ((ViewGroup)findViewById(R.id.admob)).addView(adMob_smart);

           AdRequest.Builder builder = new AdRequest.Builder();
           adMob_smart.loadAd(builder.build());
       }
    }



    void add_admob_interstitial()
    {
       ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
       if(cm.getActiveNetworkInfo()!=null)
       {
           // A new interstitial is created at each game end.
           adMob_interstitial = new InterstitialAd(MainGoogle.this);

           adMob_interstitial.setAdUnitId(getString(R.string.adMob_interstitial));

           AdRequest.Builder builder = new AdRequest.Builder();

           adMob_interstitial.setAdListener(new AdListener()
           {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();

                    // Shown only if the player has not started another game by the time it loads.
                    if(current_section!=R.id.game)
                    adMob_interstitial.show();
                }
           });


           adMob_interstitial.loadAd(builder.build());
       }
    }


}
