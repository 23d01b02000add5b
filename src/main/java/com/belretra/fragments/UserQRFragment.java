/*
 * Shows the signed-in user's QR code under a fixed title. Glide loads the image from a PNG named
 * after the user's uid in the app's internal files directory. The file is only read here, and
 * nothing is loaded when no user is signed in. mContext is set in onAttach, which runs before
 * onCreateView, and is cleared in onDetach.
 */
package com.belretra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.R;

import java.io.File;

import org.draterix.utils.GlideApp;

public class UserQRFragment extends BaseFragment {
  @BindView(R.id.info_message_text) TextView mInfoMessage;
  @BindView(R.id.user_qrcode_image) ImageView mQrcodeImage;
  private Context mContext;

  public UserQRFragment() {
  }

  public static UserQRFragment newInstance() {
    return new UserQRFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_user_qr, container, false);
    ButterKnife.bind(this, rootView);

    // Opts in to options menu callbacks, though this class overrides none of them.
    setHasOptionsMenu(true);

    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    if(user != null) {
      // Example: uid abc reads filesDir/abc.png.
      File imgFile = new  File(mContext.getFilesDir(), user.getUid() + ".png");
      GlideApp.with(mContext)
          .load(imgFile)
          .centerCrop()
          .transition(DrawableTransitionOptions.withCrossFade())
          .into(mQrcodeImage);
    }

    mInfoMessage.setText(R.string.qr_user_title);
    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.mContext = context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.mContext = null;
  }

}
