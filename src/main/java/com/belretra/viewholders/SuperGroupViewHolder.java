/*
 * Shows the loyalty card header: card number, points, a configurable footer text and the signed-in
 * user's QR image. Its views open the QR screen, switch tabs or open the add-card screen. bind
 * resets each view state it touches before filling it, because the holder may be recycled, and
 * keeps the model in mSuperGroup. Clicks reach save, open and addCard through the listeners set by
 * the binding class. The QR image is read from a file in app storage named after the user id.
 */
package com.belretra.viewholders;

import android.content.Intent;
import android.graphics.Paint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.AddCardActivity;
import com.belretra.R;
import com.belretra.UserQRActivity;
import com.belretra.interfaces.ITabManager;
import com.belretra.models.SuperGroup;

import java.io.File;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class SuperGroupViewHolder extends BasicViewHolder<FirebaseModel> {
    @BindView(R.id.super_group_qr)
    ImageView qrImage;

    @BindView(R.id.super_group_other_promotions)
    TextView bottomTitleView;

    @BindView(R.id.super_group_points)
    TextView pointsView;

    @BindView(R.id.super_group_description)
    TextView addCard;

    @BindView(R.id.super_group_card_number)
    TextView cardNumber;

    @BindView(R.id.super_group_title)
    TextView superGroupTitle;

    @BindView(R.id.super_group_bottom_title)
    TextView bottomTitle;

    @BindView(R.id.super_group_open_button)
    TextView openButton;

    @BindView(R.id.super_group_save_button)
    TextView saveButton;

    /**
     * Supplied by the adapter; open uses it to jump to another tab.
     */
    private ITabManager mTabManager;

    private SuperGroup mSuperGroup;

    public SuperGroupViewHolder(LayoutInflater inflater, ViewGroup parent, ITabManager tabManager) {
        super(inflater, parent, R.layout.item_super_group);
        ButterKnife.bind(this, itemView);
        mTabManager = tabManager;
    }

    @Override
    public void bind(FirebaseModel m) {
        mSuperGroup = (SuperGroup) m;

        bottomTitle.setText("");
        // Height 0 hides the points and description rows. They stay in the layout and still get
        // their text below, but take no space.
        pointsView.getLayoutParams().height = 0;
        openButton.setBackgroundResource(R.drawable.bg_blue_label);
        saveButton.setBackgroundResource(R.drawable.bg_primary_button);
        openButton.setText(R.string.super_group_collect_where_sw);
        superGroupTitle.setText(R.string.super_group_card_belretra);

        // LinkMovementMethod lets links inside the footer text respond to taps.
        bottomTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        // A null text falls back to the default string resource.
        if(mSuperGroup.getText() != null) {
            bottomTitleView.setText(mSuperGroup.getText());
        } else {
            bottomTitleView.setText(R.string.super_group_other_promotions);
        }

        addCard.getLayoutParams().height = 0;

        cardNumber.setText(mSuperGroup.getCardNumber());
        // Integer.toString turns the points into digits, so 120 shows "120". Passing the int
        // straight to setText would be read as a string resource id.
        pointsView.setText(Integer.toString(mSuperGroup.getPoints()));
        // OR-ing keeps the existing paint flags and adds underline, so repeated binds leave a
        // single underline flag set.
        addCard.setPaintFlags(addCard.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // No QR load is started when no user is signed in.
        if (user == null) {
            return;
        }
        loadQrImage(user.getUid());
    }

    /**
     * Both the QR image and the save button open the QR screen.
     */
    @OnClick({R.id.super_group_qr, R.id.super_group_save_button})
    public void save() {
        context.startActivity(new Intent(context, UserQRActivity.class));
    }

    @OnClick(R.id.super_group_open_button)
    public void open() {
        // Switches through the tab manager given to the constructor, always with index 2.
        mTabManager.switchTab(2);
    }

    @OnClick(R.id.super_group_description)
    public void addCard() {
        context.startActivity(new Intent(context, AddCardActivity.class));
    }

    private void loadQrImage(String uId) {
        // The name is the uid plus "_no_padding.png" inside the app's files directory, so uid abc
        // gives abc_no_padding.png there.
        File file = new File(context.getFilesDir(), uId + "_no_padding.png");
        GlideApp.with(context).load(file).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(qrImage);
    }
}
