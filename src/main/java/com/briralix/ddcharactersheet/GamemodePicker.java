/*
 * Dialog that asks which game variant is played and whether DM mode is on, and sells DM mode as an
 * in-app purchase when it is not owned yet. When the static MainActivity.purchasedDMMode flag is
 * false, onCreateView opens a billing connection that checks existing purchases, and the DM
 * checkbox starts a purchase flow instead of toggling. onPurchasesUpdated then unlocks the box.
 * Both paths record ownership in the shared preferences under "import_export_dm" and in the static
 * flag. The confirm button hands the host activity, obtained in onAttach, one string made of the
 * game name plus 'Y' or 'N'.
 */
package com.briralix.ddcharactersheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GamemodePicker extends DialogFragment implements PurchasesUpdatedListener,
        DialogInterface.OnCancelListener {

    Spinner atSpinner;
    Button confirm;
    CheckBox dmMode;
    Activity thisActivity;
    BillingClient billingClient;
    SharedPreferences sharedPreferences;
    /**
     * Counts disconnects from the billing service; reconnection stops once the count passes five.
     */
    int totalConnectionRetries = 0;

    String customString;


    /**
     * Set in onAttach from the host activity; it stays null if the activity does not implement
     * ISelectedAttribute.
     */
    private ISelectedAttribute mCallback; //This is my custom callback interface

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AttributeDialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Which Game Are You Playing?");
        View v = inflater.inflate(R.layout.gamemode_picker_dialog, container, false);

        // Billing objects and preferences are only created when DM mode is not already owned; with
        // the flag set, none of these fields are assigned and the checkbox acts as a plain toggle.
        if (!MainActivity.purchasedDMMode) {
            thisActivity = getActivity();
            // Opens the preferences file named after MainActivity's simple class name, where the
            // "import_export_dm" flag is kept.
            sharedPreferences = thisActivity.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
            // enablePendingPurchases allows purchases that complete later; hasDMModePurchase
            // ignores them until they reach the PURCHASED state.
            billingClient = BillingClient.newBuilder(getContext()).enablePendingPurchases()
                    .setListener(this).build();
            final BillingClientStateListener bcsl = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Checks the in-app purchases the billing client already reports as owned,
                        // so DM mode unlocks without a new purchase.
                        List<Purchase> purchaseListResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                        if (hasDMModePurchase(purchaseListResult)) {
                            sharedPreferences.edit().putBoolean("import_export_dm", true).apply();
                            MainActivity.purchasedDMMode = true;
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Retry the connection a limited number of times.
                    totalConnectionRetries++;
                    // The counter rises before the check, so five reconnect attempts are made; the
                    // sixth disconnect gives 6 > 5 and the dialog stops trying.
                    if (totalConnectionRetries <= 5) {
                        billingClient.startConnection(this);
                    }
                }

            };

            // Start the setup for billing.
            billingClient.startConnection(bcsl);
        }


        // Spinner labels; the chosen label text itself, not its index, becomes part of the result
        // string.
        List<String> list = new ArrayList<String>();
        list.add("D&D 5E");
        list.add("D&D 5e (with Honor rules)");
        list.add("D&D 5e (with Sanity rules)");
        atSpinner = (Spinner) v.findViewById(R.id.gamemode_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(),
                android.R.layout.simple_dropdown_item_1line, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        atSpinner.setAdapter(adapter);

        dmMode = (CheckBox) v.findViewById(R.id.gamemode_checkBox);
        if (!MainActivity.purchasedDMMode) {
            // Until DM mode is purchased, tapping the box never leaves it checked: the click first
            // undoes the toggle, then asks billing for the product details.
            dmMode.setText("Enable DM Mode (Requires Purchase)");
            dmMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dmMode.setChecked(false);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(Collections.singletonList("import_export_dm")).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Only the first returned product is offered; an empty or null
                                    // list shows an error toast instead of a purchase screen.
                                    if (skuDetailsList != null && skuDetailsList.size() >= 1) {
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                        billingClient.launchBillingFlow(thisActivity, flowParams);
                                    } else {
                                        if (thisActivity != null) {
                                            Toast.makeText(thisActivity, "An error has occurred processing your request.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
            });
        }

        // Tapping outside will not close the dialog; cancelling it another way, such as with the
        // back button, reaches onCancel and finishes the host activity.
        getDialog().setCanceledOnTouchOutside(false);

        confirm = (Button) v.findViewById(R.id.gamemode_result_button);
        confirm.setOnClickListener(new View.OnClickListener() { //This is the confirm button
            @Override
            public void onClick(View v) {
                String game = atSpinner.getSelectedItem().toString();
                char chkDM = 'N';
                if (dmMode.isChecked()) chkDM = 'Y';
                // Example: "D&D 5E" with the box unchecked gives "D&D 5EN"; the honor variant with
                // DM mode on gives "D&D 5e (with Honor rules)Y".
                String result = game + chkDM;
                mCallback.onSelectedData(result); //This passes the value to the activity
                dismiss(); //This closes the dialog fragment
            }
        });


        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling without confirming closes the whole host activity, not just the dialog.
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try { //called to set up the variables for the callback
            // Uses getActivity() rather than the passed Context; a host that does not implement
            // the interface only logs, and mCallback is left null.
            mCallback = (ISelectedAttribute) getActivity();
        } catch (ClassCastException e) {
            Log.d("MyDialog", "Activity doesn't implement the ISelectedData interface");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        List<Purchase> purchases = list;
        // With ITEM_ALREADY_OWNED the passed list is replaced by the purchases the client reports
        // as owned before the check below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        }
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                && hasDMModePurchase(purchases)) {
            sharedPreferences.edit().putBoolean("import_export_dm", true).apply();
            MainActivity.purchasedDMMode = true;
            // Unlocking checks the box right away and swaps in a no-op listener, so later taps
            // toggle it normally instead of starting another purchase flow.
            dmMode.setChecked(true);
            dmMode.setText("Enable DM Mode");
            dmMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
        } else if (!MainActivity.purchasedDMMode){
            sharedPreferences.edit().putBoolean("import_export_dm", false).apply();
        }
    }

    /**
     * True only for a non-null purchase of the "import_export_dm" product in the PURCHASED state;
     * a null list, a pending purchase or other products give false.
     */
    private static boolean hasDMModePurchase(List<Purchase> purchases) {
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            if (purchase != null && "import_export_dm".equals(purchase.getSku())
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }
}
