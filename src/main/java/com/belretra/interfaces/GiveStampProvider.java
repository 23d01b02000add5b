/*
 * Callback contract for awarding a count of stamps with amount, collect type, QR code and beacon
 * ids.
 */
package com.belretra.interfaces;

public interface GiveStampProvider {

    void giveStamps(int count, double amount, String collectType, String qrCodeId, String beaconId);

}
