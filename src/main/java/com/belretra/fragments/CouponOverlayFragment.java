/*
 * Shows one coupon, passed in the arguments, as a full-screen dialog with its title, end date,
 * terms and the issuing place. The place's name, feature image and logo are fetched asynchronously
 * by place id. Delete removes the coupon through CouponManager and tells the parent fragment.
 * Redeem first checks camera permission; onRequestPermissionsResult calls redeem again once
 * permission is granted. Redeem then opens QRScanActivity with the coupon in an extras bundle.
 * When the result comes back, RedeemCouponActivity is opened only if the scanned link's "p" value
 * equals the coupon's place id.
 */
package com.belretra.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;
import com.belretra.QRScanActivity;
import com.belretra.R;
import com.belretra.RedeemCouponActivity;
import com.belretra.interfaces.OnCouponRemovedListener;
import com.belretra.managers.CouponManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.PermissionManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Coupon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.draterix.utils.GlideApp;
import org.json.JSONObject;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

/**
 * This is used to show a coupon in a dialog and it will include
 * - Coupon details
 * - Redemption button
 * - Delete coupon option
 */
public class CouponOverlayFragment extends DialogFragment {

    /**
     * These request codes tell the scan result in onActivityResult apart from the permission
     * answer in onRequestPermissionsResult.
     */
    private static final int SCAN_QR_CODE_REQUEST_CODE = 143;
    private static final int CAMERA_REQUEST_CODE = 92;
    /**
     * "d MMM" gives, for example, "5 Mar" in English. The device locale is read once, when the
     * class is loaded.
     */
    private static final SimpleDateFormat FMT = new SimpleDateFormat("d MMM", Locale.getDefault());

    @BindView(R.id.coupon_valid_until) TextView validUntil;
    @BindView(R.id.coupon_gradient) View gradientView;
    @BindView(R.id.coupon_title) TextView title;
    @BindView(R.id.coupon_description) TextView description;
    @BindView(R.id.coupon_delete_button) Button deleteButton;
    @BindView(R.id.coupon_place_title) TextView placeTitle;
    @BindView(R.id.coupon_place_image) ImageView placeImage;
    @BindView(R.id.coupon_place_logo) ImageView placeLogo;
    @BindView(R.id.coupon_intro_text) TextView intro;

    private Context mContext;
    private Coupon mCoupon;
    private OnCouponRemovedListener mCouponRemovedListener;

    public static CouponOverlayFragment newInstance(Coupon coupon) {
        CouponOverlayFragment overlayFragment = new CouponOverlayFragment();

        Bundle args = new Bundle();
        args.putSerializable("coupon", coupon);
        overlayFragment.setArguments(args);

        return overlayFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coupon_overlay, container, false);
        ButterKnife.bind(this, view);

        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xffef8d00));
        // OR-ing in the underline flag keeps the paint flags the button already has.
        deleteButton.setPaintFlags(deleteButton.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        // The coupon must have been put in the arguments by newInstance before populate reads it.
        mCoupon = (Coupon)getArguments().getSerializable("coupon");
        populate();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Null when there is no parent fragment, a case deleteCoupon checks for; a parent that
        // does not implement OnCouponRemovedListener makes this cast throw.
        mCouponRemovedListener = (OnCouponRemovedListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCouponRemovedListener = null;
    }

    @OnClick(R.id.coupon_close_button)
    public void closeScreen() {
        dismiss();
    }

    @OnClick(R.id.coupon_delete_button)
    public void deleteCoupon() {
        // The coupon is deleted before the parent is told, so the parent can remove it from its
        // list right away.
        CouponManager.deleteCoupon(mContext, mCoupon.getKey());
        if (mCouponRemovedListener != null) {
            mCouponRemovedListener.onCouponRemoved(mCoupon);
        }
        dismiss();
    }

    @OnClick(R.id.coupon_redeem_button)
    public void redeem() {

        // If this check fails, redeem stops. CAMERA_REQUEST_CODE links the later permission answer
        // to onRequestPermissionsResult, which calls redeem again.
        if (!PermissionManager.hasRequiredPermissionsFor(this,
                new String[] {Manifest.permission.CAMERA},
                CAMERA_REQUEST_CODE,
                R.string.qr_camera_permission)) {
            return;
        }

        // The coupon travels in the "extras" bundle, and onActivityResult reads it back from the
        // returned intent.
        Bundle arguments = new Bundle();
        arguments.putSerializable("coupon", mCoupon);

        Intent intent = new Intent(mContext, QRScanActivity.class);
        intent.putExtra("return_result", true);
        intent.putExtra("extras", arguments);
        startActivityForResult(intent, SCAN_QR_CODE_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            String result = data.getStringExtra("value");
            Bundle arguments = data.getBundleExtra("extras");
            // mCoupon is replaced by the copy returned with the scan result.
            mCoupon = (Coupon)arguments.getSerializable("coupon");

            //Verify place ID in result
            JSONObject json = QrCodeScanManager.linkToJson(result);
            if (json == null) return;
            // optString returns an empty string when "p" is absent, so a link without a place id
            // fails the equals check below. For example, a scan for place "abc" against a coupon
            // for place "xyz" also returns here, and the dialog stays open.
            String placeId = json.optString("p");
            if (placeId == null || !mCoupon.getPlaceId().equals(placeId)) return;

            Intent intent = new Intent(mContext, RedeemCouponActivity.class);
            intent.putExtra("coupon", mCoupon);
            startActivity(intent);

            dismiss();
        }

    }

    private void populate() {

        title.setText(mCoupon.getTitle());

        // An end date of 0 or less means no end, so the open-ended validity text is shown instead
        // of a date.
        long timeMs = mCoupon.getEndDate();
        if (timeMs > 0) {
            Date date = new Date(timeMs);
            validUntil.setText(FMT.format(date));
        } else {
            validUntil.setText(R.string.coupon_infinite_valid);
        }

        String text = mContext.getResources().getString(R.string.coupon_terms, mCoupon.getDescription());
        // The terms string is expected to contain one bracketed part that is shown in bold.
        // Removing "[" shifts "]" one place left, hence the -1. For example, "Terms [apply] now"
        // has "[" at 6 and "]" at 12, and in "Terms apply now" the bold span covers 6 to 11, the
        // word "apply".
        int start = text.indexOf('[');
        int end = text.indexOf(']') - 1;
        SpannableString sText = new SpannableString(text.replace("[", "").replace("]", ""));
        sText.setSpan(new StyleSpan(Typeface.BOLD), start, end,  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        description.setText(sText);

        // The place arrives later. If the fragment has been detached by then, mContext is null and
        // the callback stops. The failure callback does nothing.
        QrCodeScanManager.fetchPlace(mCoupon.getPlaceId(), place -> {

            if (mContext == null) return;

            placeTitle.setText(place.getName());
            intro.setText(mContext.getString(R.string.coupon_intro, place.getName()));

            StorageReference featureImage = ImageStorageManager
                    .getStorageReference("/places/"+place.getKey()+"/feature.png");
            GlideApp.with(mContext)
                    .load(featureImage)
                    .signature(new ObjectKey(place.getFeatureCacheTime()))
                    .centerCrop()
                    .transition(withCrossFade())
                    .into(placeImage);

            StorageReference logoImage = ImageStorageManager
                    .getStorageReference("/places/"+place.getKey()+"/logo.png");

            // The logo shows a placeholder until it loads, then it is cropped to a circle.
            GlideApp.with(mContext)
                    .load(logoImage)
                    .placeholder(R.drawable.promotion_placeholder)
                    .signature(new ObjectKey(place.getLogoCacheTime()))
                    .circleCrop()
                    .transition(withCrossFade())
                    .into(placeLogo);

        }, () -> {
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // redeem runs again only when the camera request was granted; a refusal leaves the dialog
        // as it is.
        if (requestCode == CAMERA_REQUEST_CODE &&
                PermissionManager.hasGrantedPermissions(grantResults)) {
            redeem();
        }
    }
}
