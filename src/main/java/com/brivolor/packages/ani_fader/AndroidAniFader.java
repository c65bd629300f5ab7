/*
 * Shows a looping frame-by-frame loading animation, centered over a full-screen backdrop that
 * swallows touches, on the activity's layout. StartFramesFader and HideFramesFader can be called
 * from any thread. Both post their work through runSyncOnUI, so the views and the shared fields
 * _ani and mCloseThrobberTask are changed on the main thread while holding lock. The first
 * successful start builds a FrameAnimation, which loads the frames from assets and attaches its
 * views; later starts reuse it. A hide takes effect only after 300 ms, and a start or another hide
 * arriving in that gap cancels it through mCloseThrobberTask.
 */
package com.brivolor.packages.ani_fader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivolor.packages.helpers.AssertEx;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

class AndroidAniFader {
    private static final String TAG = "AndroidAniFader";
    /**
     * Set only when FrameAnimation.Init succeeds. Until then each start retries Init with a fresh
     * FrameAnimation, and Start and Stop return at once.
     */
    AtomicBoolean _frames_animation_initiated = new AtomicBoolean();
    AtomicBoolean _frames_animation_running = new AtomicBoolean();
    FrameAnimation _ani;

    /**
     * Held by every task that runSyncOnUI posts and while a hide task is created and posted, so a
     * queued task never reads mCloseThrobberTask halfway through a hide being set up.
     */
    final Object lock = new Object();

    public AndroidAniFader() {
        _frames_animation_initiated.set(false);
        _frames_animation_running.set(false);
    }

    /**
     * The hide that is waiting to run, or null. A posted hide does its work only if it is still
     * the value here, so nulling or replacing the field cancels it.
     */
    private Runnable mCloseThrobberTask = null;

    /**
     * Posts r to the main looper after timeinMillis ms and runs it holding lock; 0 runs it as soon
     * as the looper is free.
     */
    private void runSyncOnUI(int timeinMillis, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    r.run();
                }
            }
        }, timeinMillis);
    }

    public void StartFramesFader(final String path, final String template, final int width, final int height,
            final int frames) {
        runSyncOnUI(0, new Runnable() {
            @Override
            public void run() {
                if (!_frames_animation_initiated.get()) {
                    _ani = new FrameAnimation(CustomActivity.getActivity());
                    final boolean result = _ani.Init(CustomActivity.getActivity(), path, template, width, height,
                            frames);
                    _frames_animation_initiated.getAndSet(result);
                }

                // A pending hide means the fader is still on screen. Clearing the field makes that
                // hide return early, and Start is skipped because the animation is already
                // running. Example: hide at t=0 and start at t=100 ms; at t=300 ms the hide finds
                // the field is no longer itself and leaves the fader up.
                if (mCloseThrobberTask != null) {
                    new Handler(Looper.getMainLooper()).removeCallbacks(mCloseThrobberTask);
                    mCloseThrobberTask = null;
                } else {
                    _ani.Start();
                    // Start shows nothing unless the frames loaded.
                    _frames_animation_running.getAndSet(_frames_animation_initiated.get());
                }
            }
        });
    }

    public void HideFramesFader() {
        synchronized (lock) {
            // Each call builds a new task and overwrites the field. With two hides 100 ms apart,
            // the first returns early and the fader goes away 300 ms after the second.
            mCloseThrobberTask = new Runnable() {
                public void run() {
                    {
                        // skip if cancelled by a later start or replaced by a later hide
                        if (mCloseThrobberTask != this) {
                            return;
                        }

                        if (_ani != null) {
                            _ani.Stop();
                        }

                        _frames_animation_running.getAndSet(false);
                        mCloseThrobberTask = null;
                    }
                }
            };
            runSyncOnUI(300, mCloseThrobberTask);
        }
    }

    /**
     * Can be read from any thread. It is true from a Start with loaded frames until a hide task
     * actually runs.
     */
    public boolean IsFrameFaderAnimating() {
        return _frames_animation_running.get();
    }

    /**
     * Holds the fader's views and drawable. Init attaches a backdrop and an image container to the
     * activity's layout; this View itself is not added to any layout.
     */
    public class FrameAnimation extends View {

        ImageView _image;
        LinearLayout _mainLayout;
        AnimationDrawable _animation;
        LinearLayout.LayoutParams _imageParams;

        int _delta;
        int _width;
        int _height;
        int _r;
        int _g;
        int _b;
        int _alpha;
        View _back;

        public boolean Init(final Context context, final String path, final String template, final int width,
                final int height, final int frames) {
            _width = width;
            _height = height;
            _animation = new AnimationDrawable();

            // Frame numbers start at 1 and are zero-padded to two digits. With path "anim",
            // template "spin_" and frames 12, it opens "anim/spin_01.png" through
            // "anim/spin_12.png", and each frame lasts 100 ms. With frames 0 the loop is skipped
            // and Init succeeds with an empty animation.
            for (int i = 1; i <= frames; i++) {
                Drawable drawable;
                try {
                    // two digit number
                    InputStream stream = null;
                    if (i < 10) {
                        String fullFrameSourceName = path + "/" + template + "0" + i + ".png";
                        stream = CustomActivity.getActivity().getAssets().open(fullFrameSourceName);
                    } else {
                        String fullFrameSourceName = path + "/" + template + i + ".png";
                        stream = CustomActivity.getActivity().getAssets().open(fullFrameSourceName);
                    }

                    drawable = Drawable.createFromStream(stream, null);
                    stream.close();
                    _animation.addFrame(drawable, 100);
                } catch (IOException e) {
                    // One missing frame fails the whole Init before any view is attached, so
                    // nothing is left on screen and the next start tries again.
                    AssertEx.that(false, "Ani Fader failed to load");
                    return false;
                }
            }

            _animation.setOneShot(false);

            // / add a view for the loading image
            _image = new ImageView(CustomActivity.getActivity());
            _imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int screen_width;
            int screen_height;

            Point size = new Point();
            WindowManager windowManager = CustomActivity.getActivity().getWindowManager();
            windowManager.getDefaultDisplay().getRealSize(size);
            screen_width = size.x;
            screen_height = size.y;

            // always center in landscape orientation
            if (screen_width < screen_height) {
                screen_width = size.y;
                screen_height = size.x;
            }

            // Centering example: a 1080x2400 display is swapped to 2400x1080. A 200x200 image then
            // gets leftMargin 2400/2 - 100 = 1100 and topMargin 1080/2 - 100 = 440.
            _imageParams.width = _width;
            _imageParams.height = _height;

            _imageParams.leftMargin = screen_width / 2 - _width / 2;
            _imageParams.topMargin = screen_height / 2 - _height / 2;

            _image.setLayoutParams(_imageParams);

            // add the container
            LinearLayout.LayoutParams params;
            _mainLayout = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            _mainLayout.setLayoutParams(params);
            _mainLayout.addView(_image);

            _back = new View(CustomActivity.getActivity());
            _back.setBackgroundColor(Color.argb(_alpha, _r, _g, _b));

            // swallow touches behind the fader
            _back.setClickable(true);
            _back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            _image.setBackgroundDrawable(_animation);

            _mainLayout.setVisibility(View.GONE);
            _mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            CustomActivity.getActivity().GetLayout().addView(_back,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            // Added after _back, so the image container comes after the backdrop in the layout's
            // child order.
            CustomActivity.getActivity().GetLayout().addView(_mainLayout);

            LogEx.LogD(TAG, "initialized");
            return true;
        }

        public FrameAnimation(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FrameAnimation(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public FrameAnimation(Context context) {
            super(context);
        }

        /**
         * Does nothing until Init has succeeded. For that reason the caller copies
         * _frames_animation_initiated into the running flag instead of setting it to true.
         */
        public void Start() {
            if (!_frames_animation_initiated.get()) {
                return;
            }

            _mainLayout.setVisibility(View.VISIBLE);
            _back.setVisibility(View.VISIBLE);
            _animation.start();
            LogEx.LogD(TAG, "started");
        }

        /**
         * The null checks let Stop run whatever state the views are in. It returns at once if Init
         * never succeeded.
         */
        public void Stop() {
            if (!_frames_animation_initiated.get()) {
                return;
            }

            if (_mainLayout != null) {
                _mainLayout.setVisibility(View.GONE);
            }

            if (_back != null) {
                _back.setVisibility(View.GONE);
            }

            if (_animation != null) {
                _animation.stop();
            }

            LogEx.LogD(TAG, "stopped");
        }
    }
}
