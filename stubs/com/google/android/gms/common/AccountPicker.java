// Plain stand-in for Google Play services' AccountPicker (referenced by google-api-client-android's
// GoogleAccountCredential.newChooseAccountIntent; the app does not call it). Returns an Intent with
// ACTION_CHOOSE_ACCOUNT, the selected account's name and the allowed account types; no screen handles it.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    public static final String EXTRA_ACCOUNT_TYPES = "allowableAccountTypes";

    private AccountPicker() {}

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // Only the selected account's name and the account types go into the Intent. The other
        // arguments are ignored, while Play services passes them on to its picker.
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        if (selectedAccount != null) intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, selectedAccount.name);
        intent.putExtra(EXTRA_ACCOUNT_TYPES, allowableAccountTypes);
        return intent;
    }
}
