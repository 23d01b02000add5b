/*
 * Turns scanned loyalty links into actions in the app. A link with an accepted prefix is decoded
 * into a JSON payload, and handleScan picks a branch from its "a" value. Collect branches read the
 * place and the promotion from Firebase before starting PlaceActivity with an action bundle. The
 * unique variants also check the code against a list of used codes kept on the device. The beacon
 * branch only opens the place. Every failure after the permission check ends in the caller's
 * OnScanFailedListener, and each result arrives asynchronously from a Firebase read.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belretra.PlaceActivity;
import com.belretra.R;
import com.belretra.models.Place;
import com.belretra.models.Promotion;

import java.util.List;

import org.draterix.utils.FirebaseHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScanManager {

    /**
     * Preference key that holds a JSON object string mapping each consumed QR code id to true;
     * validateUniqueQrCode writes it and clearCache removes it.
     */
    public static final String KEY_HANDLED_QRCODES = "key_handled_qrcodes";

    /**
     * Short keys read from the decoded JSON payload of a scanned link.
     */
    public static final String KEY_ACTION = "a";
    public static final String KEY_STAMPS = "s";
    public static final String KEY_QRCODE = "q";
    public static final String KEY_BEACON = "b";
    public static final String KEY_PLACE = "p";
    public static final String KEY_PROMOTION = "b";
    /**
     * Intent extra under which PlaceActivity receives the action Bundle; the collect methods use
     * the same literal "action_bundle".
     */
    public static final String KEY_ACTION_BUNDLE = "action_bundle";

    /**
     * Values of the "a" key that handleScan branches on: collect has no reuse check, unique and
     * user-unique go through validateUniqueQrCode, and beacon only opens the place.
     */
    public static final String ACTION_COLLECT = "collect";
    public static final String ACTION_COLLECT_UNIQUE = "unique";
    public static final String ACTION_COLLECT_USER_UNIQUE = "user-unique";
    public static final String ACTION_BEACON = "beacon";

    /**
     * Accepted link prefixes; linkToJson(String) rejects any link that does not start with one of
     * them before it parses anything.
     */
    private static final String[] LINKS = {
            "https://manager.loyalty.example/s/",
            "https://loyalty-v2.example/s/",
    };

    /**
     * Returns null for a link outside the accepted prefixes; otherwise returns the result of the
     * Uri overload, which may itself be null.
     */
    @Nullable
    public static JSONObject linkToJson(@NonNull String link) {
        boolean valid = false;
        for (String prefix : LINKS) {
            if (link.startsWith(prefix)) {
                valid = true;
                break;
            }
        }
        if (!valid) return null;
        return linkToJson(Uri.parse(link));
    }

    /**
     * Takes the path segment right after the first "s" segment and decodes it as URL-safe,
     * unpadded base64 JSON. For a path /s/<payload> the segments are ["s", payload], so indexOf
     * gives 0 and sIndex is 1. With no "s" segment, indexOf gives -1 and sIndex is 0. With "s" as
     * the last segment, sIndex equals the size. Both of those cases return null.
     */
    @Nullable
    public static JSONObject linkToJson(Uri uri) {
        List<String> path = uri.getPathSegments();
        int sIndex = path.indexOf("s") + 1;
        if (sIndex == 0 || sIndex >= path.size()) return null;
        String jsonString = path.get(sIndex);
        JSONObject json;
        try {
            // Base64.decode throws IllegalArgumentException on a payload that is not base64.
            jsonString = new String(Base64.decode(jsonString, Base64.URL_SAFE | Base64.NO_PADDING));
            json = new JSONObject(jsonString);
        } catch (JSONException | IllegalArgumentException e) {
            // Both failures, bad base64 or decoded text that is not JSON, give null instead of
            // throwing.
            return null;
        }
        return json;
    }

    /**
     * Dispatches on the "a" value. An unknown action matches no case and calls no listener.
     * Results reach the caller only through the started activity or the failure callback, because
     * the Firebase reads below complete asynchronously.
     */
    public static void handleScan(Context context, JSONObject json, OnScanFailedListener scanFailedListener) {
        String action = json.optString(KEY_ACTION);
        if (action == null) return;

        // When AnonyManager.transactionAllowed returns false the method returns silently, without
        // calling the failure callback.
        if (!AnonyManager.transactionAllowed(context)) {
            return;
        }

        switch (action) {
            case ACTION_COLLECT:
                // optString with a null fallback returns null for a missing key, which the check
                // below treats as failure. qrcodeId uses the default fallback, so a missing code
                // becomes an empty string instead of failing the scan.
                String collectPlaceId = json.optString(KEY_PLACE, null);
                String collectPromotionId = json.optString(KEY_PROMOTION, null);
                String qrcodeId = json.optString(KEY_QRCODE);
                if (collectPlaceId == null || collectPromotionId == null) scanFailedListener.onScanFailed();
                else {
                    // optInt yields 0 when "s" is absent or not numeric; collectStamp then leaves
                    // "stamps" out of the bundle.
                    int givenStamps = json.optInt(KEY_STAMPS);
                    collectStamp(context, qrcodeId, collectPlaceId, collectPromotionId, givenStamps, scanFailedListener);
                }
                break;
            case ACTION_COLLECT_UNIQUE:
                String collectPlaceIdUnique = json.optString(KEY_PLACE, null);
                String collectPromotionIdUnique = json.optString(KEY_PROMOTION, null);
                String qrcodeIdUnique = json.optString(KEY_QRCODE, null);
                // The unique variants also require a QR code id, because that id is the key
                // checked against the used-codes store.
                if (collectPlaceIdUnique == null || collectPromotionIdUnique == null || qrcodeIdUnique == null) scanFailedListener.onScanFailed();
                else {
                    int givenStamps = json.optInt(KEY_STAMPS);
                    collectStampUnique(context, qrcodeIdUnique, collectPlaceIdUnique, collectPromotionIdUnique, givenStamps, scanFailedListener);
                }
                break;
            case ACTION_COLLECT_USER_UNIQUE:
                String collectPlaceIdUserUnique = json.optString(KEY_PLACE, null);
                String collectPromotionIdUserUnique = json.optString(KEY_PROMOTION, null);
                String qrcodeIdUserUnique = json.optString(KEY_QRCODE, null);
                if (collectPlaceIdUserUnique == null || collectPromotionIdUserUnique == null || qrcodeIdUserUnique == null) scanFailedListener.onScanFailed();
                else {
                    // User-unique collection requires a signed-in Firebase user; only its presence
                    // is checked here, and the user is not passed on.
                    final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user == null) {
                        scanFailedListener.onScanFailed();
                        return;
                    }
                    int givenStamps = json.optInt(KEY_STAMPS);
                    collectStampUserUnique(context, qrcodeIdUserUnique, collectPlaceIdUserUnique, collectPromotionIdUserUnique, givenStamps, scanFailedListener);
                }
                break;
            case ACTION_BEACON:
                // The beacon branch uses plain optString, so missing fields become empty strings
                // and are not checked before the place is fetched.
                String beaconPlaceId = json.optString(KEY_PLACE);
                String beaconQrCodeId = json.optString(KEY_QRCODE);
                String beaconId = json.optString(KEY_BEACON);

                // Flags passed to PlaceActivity under KEY_ACTION_BUNDLE; "beacon_verified" is
                // always true on this path.
                Bundle beaconBundle = new Bundle();
                beaconBundle.putBoolean("beacon_verified", true);
                beaconBundle.putString("beacon_qrcode_id", beaconQrCodeId);
                beaconBundle.putString("beacon_id", beaconId);
                beaconBundle.putString("action", ACTION_BEACON);

                openPlace(context, beaconPlaceId, beaconBundle, scanFailedListener);
                break;
        }
    }

    /**
     * Try to open place normally
     * @param placeId id of the place
     */
    private static void openPlace(final Context context, final String placeId, final Bundle actionBundle,
                                  final OnScanFailedListener scanFailedListener) {
        // The activity starts only after the place is read, with the Place object itself as the
        // "place" extra. A missing place or a cancelled read goes to scanFailedListener instead.
        fetchPlace(placeId,
                place -> {
                    Intent intent = new Intent(context, PlaceActivity.class);
                    if (actionBundle != null) {
                        intent.putExtra(KEY_ACTION_BUNDLE, actionBundle);
                    }
                    intent.putExtra("place", place);
                    context.startActivity(intent);
                },
                scanFailedListener);
    }

    /**
     * Open the place with the promotion and collect the stamps
     * @param placeId id of the place
     * @param promotionId id of the promotion
     * @param givenStamps stamps to be given with the qrcode
     */
    private static void collectStamp(final Context context, final String qrcodeId, final String placeId, final String promotionId,
                                     final int givenStamps, final OnScanFailedListener scanFailedListener) {
        // Both the place and the promotion must exist before PlaceActivity starts. The bundle
        // carries the fetched models plus collect_type "qr", which tells this path apart from the
        // unique ones.
        fetchPlacePromotion(placeId, promotionId,
                (place, promotion) -> {
                    Intent intent = new Intent(context, PlaceActivity.class);
                    Bundle actionBundle = new Bundle();
                    actionBundle.putSerializable("place", place);
                    actionBundle.putSerializable("promotion", promotion);
                    // With 0 or fewer stamps the "stamps" key is absent, so the receiver finds no
                    // value rather than a zero.
                    if (givenStamps > 0) {
                        actionBundle.putInt("stamps", givenStamps);
                    }
                    actionBundle.putString("qrcode_id", qrcodeId);
                    actionBundle.putString("collect_type", "qr");
                    actionBundle.putString("action", ACTION_COLLECT);
                    intent.putExtra("action_bundle", actionBundle);
                    intent.putExtra("place", place);
                    context.startActivity(intent);
                },
                scanFailedListener);

    }

    /**
     * Same as collectStamp, except that the code is checked against the used list on the device
     * after both records load. Because the check runs last, a failed fetch never marks the code as
     * used. The bundle adds "validated" true and collect_type "qr_unique".
     */
    private static void collectStampUnique(final Context context, final String qrcodeId, final String placeId, final String promotionId,
                                           final int givenStamps, final OnScanFailedListener scanFailedListener) {
        fetchPlacePromotion(placeId, promotionId,
                (place, promotion) -> validateUniqueQrCode(context, qrcodeId, () -> {
                    Intent intent = new Intent(context, PlaceActivity.class);
                    Bundle actionBundle = new Bundle();
                    actionBundle.putSerializable("place", place);
                    actionBundle.putSerializable("promotion", promotion);
                    if (givenStamps > 0) {
                        actionBundle.putInt("stamps", givenStamps);
                    }
                    actionBundle.putString("qrcode_id", qrcodeId);
                    actionBundle.putString("collect_type", "qr_unique");
                    actionBundle.putString("action", ACTION_COLLECT);
                    actionBundle.putBoolean("validated", true);
                    intent.putExtra("action_bundle", actionBundle);
                    intent.putExtra("place", place);
                    context.startActivity(intent);
                },
                scanFailedListener),
            scanFailedListener);
    }

    /**
     * Same flow as collectStampUnique and the same list of used codes on the device; only
     * collect_type "qr_user_unique" differs. The signed-in user check happens earlier, in
     * handleScan.
     */
    private static void collectStampUserUnique(final Context context, final String qrcodeId, final String placeId, final String promotionId,
                                               final int givenStamps, final OnScanFailedListener scanFailedListener) {
        fetchPlacePromotion(placeId, promotionId,
                (place, promotion) -> validateUniqueQrCode(context, qrcodeId, () -> {
                            Intent intent = new Intent(context, PlaceActivity.class);
                            Bundle actionBundle = new Bundle();
                            actionBundle.putSerializable("place", place);
                            actionBundle.putSerializable("promotion", promotion);
                            if (givenStamps > 0) {
                                actionBundle.putInt("stamps", givenStamps);
                            }
                            actionBundle.putString("qrcode_id", qrcodeId);
                            actionBundle.putString("collect_type", "qr_user_unique");
                            actionBundle.putString("action", ACTION_COLLECT);
                            actionBundle.putBoolean("validated", true);
                            intent.putExtra("action_bundle", actionBundle);
                            intent.putExtra("place", place);
                            context.startActivity(intent);
                        },
                        scanFailedListener),
                scanFailedListener);
    }

    /**
     * Stores used QR code ids in the default SharedPreferences as a JSON object. A code seen
     * before shows the qrcode_used toast and fails. A new code is saved as true, and then
     * validated runs. Example: with {"q1":true} stored, scanning q1 fails, while scanning q2 saves
     * {"q1":true,"q2":true} and proceeds.
     */
    public static void validateUniqueQrCode(final Context context, String qrcodeId, final OnUniqueQrCodeValidated validated, final OnScanFailedListener scanFailedListener) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject handledQrcodes;
        try {
            // A missing preference parses as an empty object; stored text that is not valid JSON
            // throws and ends in the failure callback.
            handledQrcodes = new JSONObject(pref.getString(KEY_HANDLED_QRCODES, "{}"));
            if (handledQrcodes.optBoolean(qrcodeId, false)) {
                Toast.makeText(context, R.string.qrcode_used, Toast.LENGTH_LONG).show();
                scanFailedListener.onScanFailed();
            } else {
                handledQrcodes.put(qrcodeId, true);
                // apply() writes to disk asynchronously but updates the in-memory preferences at
                // once, so an immediate second scan of the same code already sees it.
                pref.edit().putString(KEY_HANDLED_QRCODES, handledQrcodes.toString()).apply();
                validated.onUniqueQrCodeValidated();
            }

        } catch (JSONException ignore) {
            scanFailedListener.onScanFailed();
        }
    }

    /**
     * Reads places/<placeId> once and, only if it exists, reads promotions/<promotionId> once,
     * then hands both models to the listener. A missing node or a cancelled read at either step
     * calls scanFailedListener.
     */
    public static void fetchPlacePromotion(String placeId, final String promotionId,
                                           final PlacePromotionFetched placePromotionFetchListener,
                                           OnScanFailedListener scanFailedListener) {

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        ref.child("places").child(placeId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    scanFailedListener.onScanFailed();
                    return;
                }
                // FirebaseHelper.model maps the snapshot to a Place. The promotion read starts
                // only from inside this callback, so the two reads run one after the other.
                final Place place = FirebaseHelper.model(dataSnapshot, Place.class);

                ref.child("promotions").child(promotionId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            scanFailedListener.onScanFailed();
                            return;
                        }

                        final Promotion promotion = FirebaseHelper.model(dataSnapshot, Promotion.class);
                        placePromotionFetchListener.onDataReceived(place, promotion);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        scanFailedListener.onScanFailed();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                scanFailedListener.onScanFailed();
            }
        });
    }

    /**
     * Makes a single read of places/<placeId>. An absent node or a cancelled read reports failure;
     * otherwise the mapped Place goes to onPlaceFetched.
     */
    public static void fetchPlace(final String placeId, final PlaceFetched onPlaceFetched, OnScanFailedListener scanFailedListener) {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        ref.child("places").child(placeId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    scanFailedListener.onScanFailed();
                    return;
                }

                final Place place = FirebaseHelper.model(dataSnapshot, Place.class);
                onPlaceFetched.onDataReceived(place);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                scanFailedListener.onScanFailed();
            }
        });

    }

    /**
     * Callback run by validateUniqueQrCode once a code has been recorded as newly used.
     */
    public interface OnUniqueQrCodeValidated {
        void onUniqueQrCodeValidated();
    }

    /**
     * Failure callback shared by the fetch and validation steps of a scan.
     */
    public interface OnScanFailedListener {
        void onScanFailed();
    }

    public interface PlacePromotionFetched {
        void onDataReceived(Place place, Promotion promotion);
    }

    public interface PlaceFetched {
        void onDataReceived(Place place);
    }

    /**
     * Forgets all recorded QR code ids, so previously used unique codes pass validateUniqueQrCode
     * again.
     */
    public static void clearCache(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().remove(KEY_HANDLED_QRCODES).apply();
    }
}
