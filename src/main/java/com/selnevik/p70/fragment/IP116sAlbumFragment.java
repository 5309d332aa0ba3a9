/*
 * Hosts the album's two tab pages in a child container and routes its own title bar to whichever
 * page is current. The opening tab comes from the argument on first creation, and otherwise from
 * the static index. Each switch builds a fresh page, so a page's state is lost when the user
 * changes tabs. The title views sit in statics for the tab pages to drive, and back and right-hand
 * clicks go to the current page. The activity's title bar is hidden while the album shows and
 * restored when its view is destroyed.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.p70.R;

/**
 * The device album: its own title bar and two tabs, pictures (index 0) and videos (index 1). The
 * title views are published in statics that the two tab pages drive; title clicks go to the page
 * shown.
 */
public class IP116sAlbumFragment extends IP116sBaseFragment {

    public static ImageButton actionBack_imgb;
    public static ImageButton actionRight_imgb;
    public static TextView actionRightText;
    public static TextView album_pictures;
    public static TextView album_videos;
    public static int index = 0;
    private IP116sBaseFragment current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument picks the tab to open on: 5 pictures, 6 videos.
        if (savedInstanceState == null) {
            // 6 opens videos; 5 or any other value opens pictures. On recreation the static keeps
            // the last tab shown in this process.
            index = getArguments().getInt("") == 6 ? 1 : 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ip116s_frag_album, null);
        actionBack_imgb = (ImageButton) view.findViewById(R.id.ip116s_album_back_imgb);
        actionRight_imgb = (ImageButton) view.findViewById(R.id.ip116s_album_right_imgb);
        actionRightText = (TextView) view.findViewById(R.id.ip116s_album_right_tv);
        album_pictures = (TextView) view.findViewById(R.id.ip116s_album_pictures_tv);
        album_videos = (TextView) view.findViewById(R.id.ip116s_album_videos_tv);
        actionBack_imgb.setOnClickListener(this);
        actionRight_imgb.setOnClickListener(this);
        actionRightText.setOnClickListener(this);
        album_pictures.setOnClickListener(this);
        album_videos.setOnClickListener(this);
        hideActionTitle();
        showTab(index);
        return view;
    }

    private void showTab(int tab) {
        index = tab;
        // A new page each time; replace below discards the old one.
        current = tab == 0 ? new IP116sAlbumPictureFragment() : new IP116sAlbumVideosFragment();
        // The chosen tab's label is white and the other gray.
        album_pictures.setTextColor(getResources().getColor(tab == 0 ? R.color.white : R.color.gray_bg));
        album_videos.setTextColor(getResources().getColor(tab == 1 ? R.color.white : R.color.gray_bg));
        getChildFragmentManager().beginTransaction().replace(R.id.ip116s_album_content, current).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean pictures = current instanceof IP116sAlbumPictureFragment;
        // Tapping the tab already shown does nothing, since each guard compares with the current
        // page's type.
        if (id == R.id.ip116s_album_pictures_tv && !pictures) {
            showTab(0);
        } else if (id == R.id.ip116s_album_videos_tv && pictures) {
            showTab(1);
        } else if (id == R.id.ip116s_album_back_imgb) {
            // Only two page types are created, so anything that is not the picture page is the
            // videos page.
            if (pictures) ((IP116sAlbumPictureFragment) current).ActionBack();
            else ((IP116sAlbumVideosFragment) current).ActionBack();
        } else if (id == R.id.ip116s_album_right_imgb) {
            if (pictures) ((IP116sAlbumPictureFragment) current).ActionRightImage();
            else ((IP116sAlbumVideosFragment) current).ActionRightImage();
        } else if (id == R.id.ip116s_album_right_tv) {
            if (pictures) ((IP116sAlbumPictureFragment) current).ActionRightText();
            else ((IP116sAlbumVideosFragment) current).ActionRightText();
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the activity's title bar hidden in onCreateView.
        showActionTitle();
        super.onDestroyView();
    }
}
