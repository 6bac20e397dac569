// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video). No media
// is decoded here: the player keeps the video the app sets up and its state (normal, playing,
// paused, full screen), shows its cover and buttons, and tells its VideoAllCallBack of every
// change. A subclass may give its own layout through getLayoutId(); the player then looks up the
// views named surface_container, thumb, start, back and fullscreen in it, and builds in code those
// it lacks.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {
    private static final int NORMAL = 0, PLAYING = 2, PAUSED = 5;

    private ViewGroup thumbContainer;
    private View thumbImageView;
    private View startButton;
    private ImageView backButton;
    private ImageView fullscreenButton;

    private String url;
    private String title;
    private boolean cacheWithPlay;
    private String playTag = "";
    private boolean autoFullWithSize;
    private int state = NORMAL;
    private boolean fullscreen;
    private int backVisibilityBeforeFull;
    private VideoAllCallBack callBack;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            inflate(context, layoutId, this);
        }
        ViewGroup surface = (ViewGroup) part("surface_container");
        if (surface == null) {
            surface = new FrameLayout(context);
            surface.setBackgroundColor(Color.BLACK);
            addView(surface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        thumbContainer = (ViewGroup) part("thumb");
        if (thumbContainer == null) {
            thumbContainer = new FrameLayout(context);
            surface.addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        startButton = part("start");
        if (startButton == null) {
            startButton = button(android.R.drawable.ic_media_play, Gravity.CENTER);
        }
        backButton = (ImageView) part("back");
        if (backButton == null) {
            backButton = button(android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START);
        }
        fullscreenButton = (ImageView) part("fullscreen");
        if (fullscreenButton == null) {
            fullscreenButton = button(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END);
        }
        startButton.setOnClickListener(v -> {
            if (state == PLAYING) {
                onVideoPause();
            } else if (state == PAUSED) {
                onVideoResume();
            } else {
                startPlayLogic();
            }
        });
        backButton.setOnClickListener(v -> {
            if (fullscreen) {
                quitFullscreen();
            }
        });
    }

    /** The layout of a subclass; 0 builds the standard views in code. */
    public int getLayoutId() {
        // Returns 0 in this stub, so the standard views are built in code; the library's
        // StandardGSYVideoPlayer returns its bundled standard layout here.
        return 0;
    }

    private View part(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private ImageView button(int drawable, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(drawable);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        addView(button, new LayoutParams(size, size, gravity));
        return button;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.title = title;
        initUIState();
        return true;
    }

    /** Back to the state before playing: cover shown, nothing playing. */
    public void initUIState() {
        setState(NORMAL);
    }

    public void startPlayLogic() {
        GSYVideoManager manager = GSYVideoManager.instance();
        manager.setCurrentPlayer(this);
        manager.setPlayTag(playTag);
        if (callBack != null) {
            callBack.onStartPrepared(url, title, this);
        }
        // The library prepares the media asynchronously and reports onPrepared only once the
        // decoder is ready; this stub goes straight to PLAYING and fires onStartPrepared and
        // onPrepared in the same call.
        setState(PLAYING);
        if (callBack != null) {
            callBack.onPrepared(url, title, this);
        }
    }

    public void onVideoPause() {
        if (state == PLAYING) {
            setState(PAUSED);
        }
    }

    public void onVideoResume() {
        if (state == PAUSED) {
            setState(PLAYING);
        }
    }

    /** Stops this player (its manager released it): playback counts as complete. */
    public void release() {
        if (state == NORMAL) {
            return;
        }
        if (fullscreen) {
            quitFullscreen();
        }
        setState(NORMAL);
        if (callBack != null) {
            callBack.onComplete(url, title, this);
        }
    }

    /** Playing or paused. */
    public boolean isInPlayingState() {
        return state == PLAYING || state == PAUSED;
    }

    private void setState(int state) {
        this.state = state;
        boolean playing = state == PLAYING || state == PAUSED;
        thumbContainer.setVisibility(playing ? GONE : VISIBLE);
        // Only the start button built here (it has no id) switches its icon; a layout's own keeps its look.
        if (startButton instanceof ImageView && startButton.getId() == NO_ID) {
            ((ImageView) startButton).setImageResource(state == PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** Shows this player in full screen (the same view; the back button shows while it lasts). */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (!fullscreen) {
            fullscreen = true;
            backVisibilityBeforeFull = backButton.getVisibility();
            backButton.setVisibility(VISIBLE);
            if (callBack != null) {
                callBack.onEnterFullscreen(url, title, this);
            }
        }
        // The library builds a new player in the window's content and returns that copy, hiding
        // the action bar and status bar as asked; this stub keeps the same view, ignores actionBar
        // and statusBar, and returns itself.
        return this;
    }

    private void quitFullscreen() {
        fullscreen = false;
        backButton.setVisibility(backVisibilityBeforeFull);
        if (callBack != null) {
            callBack.onQuitFullscreen(url, title, this);
        }
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreen;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        // Only stored in this stub; in the library it makes full screen choose landscape or
        // portrait from the video's size.
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    public void setThumbImageView(View view) {
        thumbImageView = view;
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getStartButton() {
        return startButton;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }
}
