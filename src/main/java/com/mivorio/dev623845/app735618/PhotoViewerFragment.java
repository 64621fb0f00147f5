package com.mivorio.dev623845.app735618;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the viewer: the asset photo loaded with Glide, with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

    private ContentHelper contentHelper;
    private boolean captionsVisible;
    private TextView titleView;
    private TextView captionView;

    /**
     * contentHelper is only a field, not an argument, so a recreated fragment does not have it.
     */
    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, ContentHelper contentHelper) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        // Saved state uses the same key, so a recreation restores the latest toggle rather than
        // this argument.
        args.putBoolean("CaptionState", captionsVisible);
        fragment.setArguments(args);
        fragment.contentHelper = contentHelper;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        // Saved state wins over the arguments; a missing key defaults to visible.
        captionsVisible = state.getBoolean("CaptionState", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        titleView = (TextView) view.findViewById(R.id.photo_title);
        captionView = (TextView) view.findViewById(R.id.photo_caption);
        Glide.with(this).load("file:///android_asset/" + getArguments().getString("path")).into(photo);
        titleView.setText(getArguments().getString("title"));
        captionView.setText(getArguments().getString("caption"));
        // A page the pager restored after a recreation was not handed its screen's helper.
        if (contentHelper == null) {
            contentHelper = ContentHelper.from(getActivity());
        }
        contentHelper.registerForContextMenu(photo);
        // Forced so the new views match the stored state even when it has not changed since the
        // last view.
        setCaptionsVisible(captionsVisible, true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CaptionState", captionsVisible);
    }

    /**
     * Shows or hides the title and caption. With force the views are updated even when the state
     * is unchanged; a page without a view keeps the state for when it makes one.
     */
    public void setCaptionsVisible(boolean visible, boolean force) {
        boolean changed = visible != captionsVisible;
        captionsVisible = visible;
        if ((changed || force) && titleView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            titleView.setVisibility(visibility);
            captionView.setVisibility(visibility);
        }
    }
}
