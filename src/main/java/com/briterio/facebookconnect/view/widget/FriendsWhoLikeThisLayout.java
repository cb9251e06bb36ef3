/*
 * Shows a row of up to five friend avatars for one artist, with a "+N" count for the rest. A
 * presenter shared by all instances receives the artist id and the limit, is attached while the
 * layout is on screen, and calls showFriends with the result. showFriends hides the whole row when
 * the list is null or empty. Otherwise it loads each friend's Facebook profile picture with
 * Picasso, at a fixed 24 dp size, into the slot with the same index.
 */
package com.briterio.facebookconnect.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.facebookconnect.R;
import com.briterio.facebookconnect.model.database.entity.Friend;
import com.briterio.facebookconnect.presenter.FriendsWhoLikeThisPresenter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FriendsWhoLikeThisLayout extends LinearLayout {

    /**
     * Also sets the number of image slots looked up on inflate, so raising it requires matching
     * views in the layout.
     */
    private final static int MAX_FRIENDS = 5;

    /**
     * Static, so all instances share one presenter and its artist id.
     */
    private static final FriendsWhoLikeThisPresenter mPresenter = new FriendsWhoLikeThisPresenter();

    ImageView[] imgFriend;
    View moreContainer;
    TextView moreValue;

    private int mImageSize;

    public FriendsWhoLikeThisLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FriendsWhoLikeThisLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Pixel size of each avatar, used both in the picture URL and in Picasso's resize.
        mImageSize = (int) ScreenUtils.dp2px(context, 24f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Slots are stored in img_friend1 to img_friend5 order, and showFriends fills them by list
        // index.
        imgFriend = new ImageView[MAX_FRIENDS];
        imgFriend[0] = (ImageView) ButterKnife.findById(this, R.id.img_friend1);
        imgFriend[1] = (ImageView) ButterKnife.findById(this, R.id.img_friend2);
        imgFriend[2] = (ImageView) ButterKnife.findById(this, R.id.img_friend3);
        imgFriend[3] = (ImageView) ButterKnife.findById(this, R.id.img_friend4);
        imgFriend[4] = (ImageView) ButterKnife.findById(this, R.id.img_friend5);

        moreContainer = ButterKnife.findById(this, R.id.more_container);
        moreValue = (TextView) ButterKnife.findById(this, R.id.more_value);
    }

    public void setArtistId(String artistId) {
        mPresenter.setArtistId(artistId, MAX_FRIENDS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mPresenter.attachView(null);
        super.onDetachedFromWindow();
    }

    public void showFriends(List<Friend> friends) {
        // Hiding the row first means a null or empty list leaves it gone.
        setVisibility(GONE);

        if (friends == null || friends.size() == 0) {
            return;
        }

        for (int i = 0; i < MAX_FRIENDS; i++) {
            // Every slot is reset before filling, so avatars from an earlier, longer list do not
            // stay visible.
            imgFriend[i].setVisibility(View.INVISIBLE);
        }

        Context context = getContext();

        int size = Math.min(friends.size(), MAX_FRIENDS);
        for (int i = 0; i < size; i++) {
            // Cancelling the pending request stops a slower load from an earlier list landing in
            // this reused view.
            Picasso.get().cancelRequest(imgFriend[i]);

            Friend friend = friends.get(i);
            // An entry without a uid is skipped and its slot stays invisible, leaving a gap that
            // keeps its space.
            if (friend == null || TextUtils.isEmpty(friend.facebook_uid)) {
                continue;
            }

            // Load image
            String imgUrl = "https://graph.facebook.com/" + friend.facebook_uid + "/picture?width=" + mImageSize + "&height=" + mImageSize;
            RequestCreator creator = Picasso.get().load(imgUrl)
                    .placeholder(R.drawable.img_thumbs_friend)
                    .priority(Picasso.Priority.LOW);
            // For example, 24 dp on a 3x density screen gives 72, so the URL asks for 72x72 and
            // the image is resized to 72x72.
            creator.resize(mImageSize, mImageSize)
                    .noFade()
                    .into(imgFriend[i]);
            imgFriend[i].setVisibility(View.VISIBLE);
        }

        // For example, 8 friends show five avatars and "+3", while exactly five show no counter;
        // INVISIBLE keeps the counter's space.
        if (friends.size() <= MAX_FRIENDS) {
            moreContainer.setVisibility(INVISIBLE);
        } else {
            moreValue.setText("+" + (friends.size() - MAX_FRIENDS));
            moreContainer.setVisibility(View.VISIBLE);
        }

        // The row is shown even if every entry was skipped for lacking a uid.
        setVisibility(VISIBLE);
    }
}
