/*
 * Drives the user panel on the home screen. It finds its views in the given activity, shows or
 * hides the unread-message dot and redraws the panel according to whether the user has bound a
 * phone, a social account, both or neither. The constructor registers two public callbacks by
 * method name with EventCenter, for user-info updates and unread-message changes. onDestory
 * releases the default avatar bitmap, which every redraw otherwise uses as the starting image.
 */
package com.torsazo.wenwen.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.User;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.MessageCenterManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

public class HomeUserBoardComponent {

  private ImageView thumbnailImageView;
  private TextView upperTextView;
  private TextView bottomTextView;
  private Button loginButton;
  private Button bindSocialButton;
  private Button bindPhoneButton;

  private ImageView messageHighLightImageView;
  /**
   * Decoded once in the constructor and reused as the placeholder on each redraw; onDestory
   * recycles it and sets it to null.
   */
  private Bitmap defualtUserBitmap;

  private Activity activity;

  /**
   * The activity's layout must already contain these ids, or findViewById returns null and later
   * calls on these views fail.
   */
  public HomeUserBoardComponent(Activity activity) {
    this.activity = activity;
    upperTextView = (TextView) activity.findViewById(R.id.login_top_textview);
    bottomTextView = (TextView) activity.findViewById(R.id.login_bottom_textview);
    loginButton = (Button) activity.findViewById(R.id.user_login_button);
    bindSocialButton = (Button) activity.findViewById(R.id.user_bind_social_button);
    bindPhoneButton = (Button) activity.findViewById(R.id.user_bind_phone_button);
    thumbnailImageView = (ImageView) activity.findViewById(R.id.user_thumbnail_imageview);

    messageHighLightImageView = (ImageView) activity.findViewById(R.id.message_highlight_imageview);
    // Sets the dot's first state from the message manager; later changes arrive through
    // newMessageCallback.
    ViewUtil.setViewVisibility(messageHighLightImageView, MessageCenterManager.getInstance()
        .hasUnReadMessage());

    // Tapping the avatar opens the message screen through the app's own torsazo scheme URI.
    thumbnailImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/message");
        activity.startActivity(intent);
      }
    });

    defualtUserBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_default);

    // The strings must match the public method names below, each taking one EventParam.
    EventCenter.registerEvent(Event.EventID.USER_INFO_UPDATE, this, "showUserBoardCallback");
    EventCenter.registerEvent(Event.EventID.UNREAD_MESSAGE, this, "newMessageCallback");
  }

  public void newMessageCallback(EventParam eventParam) {
    // The event data is cast to Boolean, so UNREAD_MESSAGE events must carry a Boolean.
    ViewUtil.setViewVisibility(messageHighLightImageView, (Boolean) eventParam.data);
  }

  public void showUserBoardCallback(EventParam eventParam) {
    showUserBoard();
  }

  /**
   * Every view is first reset to the not-logged-in state, and each branch then hides only what
   * does not apply; without this reset, views hidden by an earlier state would stay hidden.
   */
  public void showUserBoard() {
    User user = UserManager.getInstance().getUser();

    upperTextView.setVisibility(View.VISIBLE);
    upperTextView.setText("未登录");

    bottomTextView.setVisibility(View.VISIBLE);
    bottomTextView.setText("");
    loginButton.setVisibility(View.VISIBLE);
    bindPhoneButton.setVisibility(View.VISIBLE);
    bindSocialButton.setVisibility(View.VISIBLE);
    thumbnailImageView.setImageBitmap(defualtUserBitmap);

    // Branches run from most bound (social plus phone) to nothing bound; within a social branch
    // Tencent wins over Weibo when both are present.
    if (user.hasSocialAndPhone()) {
      loginButton.setVisibility(View.GONE);
      bindSocialButton.setVisibility(View.GONE);
      bindPhoneButton.setVisibility(View.GONE);

      ImageViewInfo imageViewInfo;
      if (user.hasTencentInfo()) {
        upperTextView.setText(user.tencent_nickname);
        imageViewInfo = new ImageViewInfo(user.tencent_thumbnail_url, 0);
      } else {
        upperTextView.setText(user.weibo_nickname);
        imageViewInfo = new ImageViewInfo(user.weibo_thumbnail_url, 0);
      }
      bottomTextView.setText(user.phone);
      // The tag is set before displayImage so the view carries the URL that was requested for it.
      thumbnailImageView.setTag(imageViewInfo);
      ImageManager.getInstance().displayImage(imageViewInfo.url, activity, thumbnailImageView);
    } else if (user.hasPhone()) {
      // Phone only: the social bind button stays visible so the user can still add a social
      // account.
      loginButton.setVisibility(View.GONE);
      bindPhoneButton.setVisibility(View.GONE);

      upperTextView.setVisibility(View.GONE);
      bottomTextView.setText(user.phone);
    } else if (user.hasSocial()) {
      // Social only: the phone bind button stays visible.
      loginButton.setVisibility(View.GONE);
      bindSocialButton.setVisibility(View.GONE);

      bottomTextView.setVisibility(View.GONE);

      ImageViewInfo imageViewInfo;
      if (user.hasTencentInfo()) {
        upperTextView.setText(user.tencent_nickname);
        imageViewInfo = new ImageViewInfo(user.tencent_thumbnail_url, 0);
      } else {
        upperTextView.setText(user.weibo_nickname);
        imageViewInfo = new ImageViewInfo(user.weibo_thumbnail_url, 0);
      }
      thumbnailImageView.setTag(imageViewInfo);
      ImageManager.getInstance().displayImage(imageViewInfo.url, activity, thumbnailImageView);
    } else {
      // Nothing bound: only the not-logged-in label, the login button and the default avatar
      // remain.
      bindPhoneButton.setVisibility(View.GONE);
      bindSocialButton.setVisibility(View.GONE);
      bottomTextView.setVisibility(View.GONE);
    }
  }

  public void onDestory() {
    // The null and isRecycled checks make repeated calls harmless; a later showUserBoard then sets
    // a null bitmap.
    if (defualtUserBitmap != null && !defualtUserBitmap.isRecycled()) {
      defualtUserBitmap.recycle();
      defualtUserBitmap = null;
    }
  }
}
