/*
 * A button whose child Text shows a value, with the value edited in an Android dialog and then
 * sent to the server. onClick builds the dialog on the UI thread. On OK the entry is stored, shown
 * through setValue (masked when secret), realigned, and passed to a SubmitTask. SubmitTask covers
 * the current scene with IndicatorScene and picks the request from fieldKey on a background
 * thread. It then removes the indicator and may show a toast, and requestInFlight is set for as
 * long as the task runs.
 */
package com.syrator.nabuza.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;
import com.syrator.nabuza.api.PlayerApi;
import com.syrator.nabuza.api.ServerClient;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Listens to its own clicks: the constructor stores this as mOnClickListener, so a tap calls
 * onClick below.
 */
public final class InputButton extends ButtonSprite implements ButtonSprite.OnClickListener {
    final BaseGameActivity activity;
    public boolean alignCenter;
    public int centerX;
    public boolean alignRight;
    /**
     * Serves both as the dialog title and as the key SubmitTask matches against the name_change
     * and pwd_set strings or the literal "ID".
     */
    final String fieldKey;
    final String message;
    /**
     * Holds the raw dialog text, so the password is sent unmasked even when valueLabel shows
     * asterisks.
     */
    String pendingValue;
    /**
     * When true, the dialog hides typed characters and setValue masks the label.
     */
    public boolean secret;
    public String value;
    public final Text valueLabel;
    Text labelText;
    private boolean requestInFlight;

    public InputButton(float pX, float pY, final String fldKey, final String msg,
                       TiledTextureRegion pTiledTextureRegion, final Font font, int textX,
                       VertexBufferObjectManager pVertexBufferObjectManager,
                       final BaseGameActivity act) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
        this.value = null;
        this.pendingValue = null;
        this.alignRight = false;
        this.alignCenter = false;
        this.centerX = 0;
        this.requestInFlight = false;
        this.message = msg;
        this.fieldKey = fldKey;
        this.activity = act;
        // Starts empty at (textX, 18) with room for 256 characters, well above the dialog's
        // 15-character limit.
        this.valueLabel = new Text(textX, 18.0f, font, "", 256, pVertexBufferObjectManager);
        attachChild(this.valueLabel);
        mOnClickListener = this;
    }

    /**
     * The click may arrive off the Android UI thread, while an AlertDialog has to be built on it,
     * so all dialog work is posted there.
     */
    @Override
    public final void onClick() {
        final InputButton inputButton = this;
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(activity);
                inputDialogBuilder.setTitle(fieldKey);
                inputDialogBuilder.setMessage(message);
                final EditText inputField = new EditText(activity);
                inputField.setTextSize(20.0f);
                // The field is prefilled with the stored value, not the possibly masked label
                // text.
                inputField.setText(inputButton.value);
                // Gravity 1 is Gravity.CENTER_HORIZONTAL.
                inputField.setGravity(1);
                // Caps the entry at 15 characters, which also bounds the masked string built in
                // setValue.
                inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                if (secret) {
                    // Input type 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD
                    // (128), so typed characters are hidden.
                    inputField.setInputType(129);
                }
                inputDialogBuilder.setView(inputField);
                inputDialogBuilder.setPositiveButton(Main.getInstance().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // An empty and a non-empty entry move labelText in opposite directions.
                        // The non-empty path is posted through Main's runOnUpdateThread instead of running here.
                        if (inputField.getText().toString().length() == 0) {
                            // The parent check keeps an already attached labelText from being
                            // attached a second time.
                            if (inputButton.labelText != null && inputButton.labelText.getParent() == null) {
                                inputButton.attachChild(inputButton.labelText);
                            }
                        } else if (inputButton.labelText != null && inputButton.labelText.getParent() != null) {
                            // Detaching from the UI thread could change the entity tree while the
                            // engine walks it, so the detach runs on the engine's update thread.
                            Main.getInstance().runOnUpdateThread(new Runnable() {
                                public final void run() {
                                    inputButton.detachChild(inputButton.labelText);
                                }
                            });
                        }
                        // Must be set before the task starts, because the password branch of
                        // doInBackground reads pendingValue.
                        inputButton.pendingValue = inputField.getText().toString();
                        inputButton.setValue(inputField.getText().toString());
                        if (inputButton.alignRight) {
                            // x = 400 - mWidth. With mWidth at 120 the label starts at 280.
                            inputButton.valueLabel.setPosition(400.0f - inputButton.valueLabel.mWidth, 15.0f);
                        }
                        if (inputButton.alignCenter) {
                            // x = centerX - mWidth/2. With centerX 200 and mWidth 120 that is 140. The y
                            // differs from the right-aligned case, 17 against 15.
                            inputButton.valueLabel.setPosition(((float) inputButton.centerX) - (inputButton.valueLabel.mWidth / 2.0f), 17.0f);
                        }
                        // The task runs on every OK, including an empty or unchanged entry.
                        new SubmitTask().execute(new Boolean[]{Boolean.valueOf(true)});
                    }
                });
                // The cancel listener is empty, so cancelling only closes the dialog and leaves
                // value and label as they were.
                inputDialogBuilder.setNegativeButton(Main.getInstance().getString(R.string.ok_cancel), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = inputDialogBuilder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public final void onShow(DialogInterface dialog) {
                        // Focus and the soft keyboard are requested in onShow, once the field is
                        // in a shown window, so the user can type at once.
                        inputField.requestFocus();
                        ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Keeps the real text in value and puts the masked or plain form on valueLabel.
     */
    public final void setValue(String pValue) {
        this.value = pValue;
        String displayValue;
        // An empty value is shown as it is. For a secret "abc", the format "%03d" gives "000",
        // which becomes "***".
        if (!this.secret || pValue.length() <= 0) {
            displayValue = pValue;
        } else {
            // mask every character with '*'
            displayValue = String.format("%0" + pValue.length() + "d", new Object[]{Integer.valueOf(0)}).replace("0", "*");
        }
        this.valueLabel.setText(displayValue);
    }

    /**
     * Attaches at once. The OK handler later detaches this text for a non-empty entry and
     * re-attaches it for an empty one.
     */
    public final void setLabel(Text pText) {
        this.labelText = pText;
        attachChild(this.labelText);
    }

    public final void alignToRight() {
        // Uses the same 400 - mWidth formula as the dialog's right alignment, so the two must be
        // changed together.
        this.valueLabel.setPosition(400.0f - this.valueLabel.mWidth, 15.0f);
    }

    final class SubmitTask extends AsyncTask<Boolean, Integer, String> {
        private SubmitTask() {
        }

        protected final void onPreExecute() {
            InputButton.this.requestInFlight = true;
            // In setChildScene(scene, modalDraw, modalUpdate, modalTouch) only modalTouch is true,
            // so touches stop at the indicator while the request runs.
            Main.getInstance().engine.currentScene().setChildScene(IndicatorScene.getInstance(), false, false, true);
            super.onPreExecute();
        }

        protected final String doInBackground(Boolean... args) {
            new PlayerApi();
            String response = null;
            // The name and ID branches send the label's text. The numbers passed to getRequest
            // come straight from the code.
            if (InputButton.this.fieldKey.equals(Main.getInstance().getString(R.string.name_change))) {
                String nickname = InputButton.this.valueLabel.getText().toString();
                ServerClient client = new ServerClient();
                client.addParam("token", GameUtils.authToken);
                client.addParam("nickname", nickname);
                response = (String) client.getRequest("/players/regist_nickname/", 123);
            } else if (InputButton.this.fieldKey.equals("ID")) {
                String loginId = InputButton.this.valueLabel.getText().toString();
                ServerClient client = new ServerClient();
                client.addParam("token", GameUtils.authToken);
                client.addParam("loginid", loginId);
                response = (String) client.getRequest("/players/is_redisted_loginid/", 124);
            } else if (InputButton.this.fieldKey.equals(Main.getInstance().getString(R.string.pwd_set))) {
                // The password goes from pendingValue, not from the label, which may show
                // asterisks. passwordSet is set after the call whatever the response.
                response = (String) PlayerApi.registPassword(InputButton.this.pendingValue);
                GameUtils.passwordSet = true;
            }
            // Stays null when fieldKey matches none of the three keys.
            return response;
        }

        protected final void onProgressUpdate(Integer... progress) {
        }

        /**
         * The toast appears only for the name and password fields, when the server answers "true".
         * The ID check shows none.
         */
        protected final void onPostExecute(String result) {
            // back() on the current scene clears its child scene, which removes the IndicatorScene
            // set in onPreExecute.
            Main.getInstance().engine.currentScene().back();
            if (result != null && !result.equalsIgnoreCase("true")) {
                result.equalsIgnoreCase("false");
            }
            if ("true".equalsIgnoreCase(result) && (InputButton.this.fieldKey.equals(Main.getInstance().getString(R.string.name_change)) || InputButton.this.fieldKey.equals(Main.getInstance().getString(R.string.pwd_set)))) {
                // The toast is posted through Main's runOnUiThread.
                Main.getInstance().runOnUiThread(new Runnable() {
                    public final void run() {
                        Toast.makeText(Main.getInstance(), Main.getInstance().getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            InputButton.this.requestInFlight = false;
        }

        /**
         * After a cancel, onPostExecute does not run, so only the flag is cleared here.
         */
        protected final void onCancelled() {
            InputButton.this.requestInFlight = false;
        }
    }
}
