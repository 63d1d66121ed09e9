/*
 * Settings entry that shows a two-field dialog and, on a positive close, checks and saves a new
 * password or PIN as the alternative access method. onBindDialogView must run before
 * onDialogClosed, since it picks PIN mode and looks up the two fields the close handler reads.
 * Rejected input gets an alert with an OK button and nothing is saved; accepted input is persisted
 * and also written into static fields of PasswordActivity and LockStateService.
 */
package com.valrotix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnotro.LockStateService;
import com.alnotro.PasswordActivity;

public class PasswordDialogPreference extends DialogPreference {
    private EditText newPassword, confirmPassword;
    private boolean isPin = false;
    
    public PasswordDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
    @Override
    protected void onBindDialogView(View view) {
      // PIN mode depends on the title alone: only a title exactly equal to "Set PIN" counts, and
      // any other title means password mode.
      isPin = getTitle().toString().compareTo("Set PIN") == 0;
      newPassword = (EditText)view.findViewById(R.id.editTextPass1);
      confirmPassword = (EditText)view.findViewById(R.id.editTextPass2);
      super.onBindDialogView(view);
    }
  
    @Override
    protected void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);
      if(positiveResult) {
        // Checks run in order empty, mismatch, too short; the first failure shows its alert and
        // skips the rest.
        if(newPassword.getText().length() == 0)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(PasswordDialogPreference.this.getContext());
          builder.setMessage(isPin ? "Empty PIN" : "Empty password.")
            .setCancelable(true)
            .setTitle(isPin ? "PIN not set" : "Password not set")
            .setPositiveButton("OK",
              new DismissPinListener(this));
          AlertDialog alert = builder.create();
          alert.show();
        }  
        else
        {
          if(newPassword.getText().toString().compareTo(confirmPassword.getText().toString()) != 0)
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(PasswordDialogPreference.this.getContext());
            builder.setMessage(isPin ? "PINs don't match, please verify PIN." : "Passwords don't match, please verify password.")
              .setCancelable(true)
              .setTitle(isPin ? "PIN not set" : "Passwords not set")
              .setPositiveButton("OK",
                new DismissPinListener(this));
            AlertDialog alert = builder.create();
            alert.show();
          }
          else
          {
            // The minimum length of 4 applies only to PINs: a 3-character PIN is refused, while a
            // matching 3-character password is saved.
            if(isPin && (newPassword.getText().length() < 4))
            {
              AlertDialog.Builder builder = new AlertDialog.Builder(PasswordDialogPreference.this.getContext());
              builder.setMessage("The PIN chosen is too short, it should be at least 4 digits")
                .setCancelable(true)
                .setTitle("PIN not set")
                .setPositiveButton("OK",
                  new DismissPinListener(this));
              AlertDialog alert = builder.create();
              alert.show();
            }
            else
            {
              // The value goes under this preference's own key, altAccess records which kind it
              // is, and commit writes synchronously before the static fields change.
              persistString(newPassword.getText().toString());
              PasswordActivity.password = newPassword.getText().toString();
              SharedPreferences.Editor se = getEditor();
              se.putString("altAccess", isPin ? "PIN" : "password");
              se.commit();
              
              LockStateService.unlockMethod = isPin ? "PIN" : "password";
              PasswordActivity.usePin = isPin;
              
              Toast.makeText(getContext(), "Using new " + (isPin ? "PIN" : "password") + " as the alternative access method", Toast.LENGTH_SHORT).show();
            }
          }
        }
      }
    }
}
