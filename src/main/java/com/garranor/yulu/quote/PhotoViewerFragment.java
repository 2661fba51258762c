/*
 * Builds one pager page from its arguments bundle, which holds the title, the caption and whether
 * captions show. The photo comes from ImageCache: at once when cached, otherwise later through an
 * ImageLoadTask that checks the view's tag. Every visibility change is written back into the
 * arguments, so a page whose view is rebuilt shows the last state. The cache reference is held
 * only in a field. A page the framework recreates therefore fetches the shared instance itself.
 */
package com.garranor.yulu.quote;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, and a caption panel with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private ImageCache imageCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Kept in a field, not in the bundle. A fragment rebuilt by the framework has it null and
        // looks it up in onCreateView.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Called after captionPanel is set, so it takes effect. It runs without animation because
        // the view is only now being made.
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        ImageView photo = view.findViewById(R.id.photo);
        String assetPath = args.getString(ARG_ASSET_PATH);
        if (imageCache == null) {
            // a page restored by the pager after a recreation
            imageCache = ImageCache.getInstance(getActivity());
        }
        // The tag is set before the lookup. A load started by the lookup then finds its own path
        // on the view when it finishes and shows the photo.
        photo.setTag(assetPath);
        // Null means not cached, and by then the task that will fill the photo has already been
        // started.
        BitmapDrawable cached = imageCache.get(assetPath, new ImageLoadTask(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
        }
        // The hosting activity builds and handles the long-press menu of the photo.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With no panel, later setCaptionsVisible calls only record the state in the arguments
        // until a new view is made.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel; a state set before the view exists applies when it is made.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Assumes the arguments bundle exists, which holds for pages made by newInstance.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            // Fades over 300 ms, from transparent to opaque when showing and the reverse when
            // hiding.
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
