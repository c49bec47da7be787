/*
 * Main-thread Handler that the editor's worker code messages by what-code. Each code runs one UI
 * step on the fragment: showing or dismissing the load dialog, reporting a save, refreshing the
 * page views and applying pending inserts, redrawing, or leaving the editor after dialog 102. It
 * reads and writes the fragment's fields and views directly, so its messages must be handled on
 * the thread that owns those views. Codes not listed fall to default and are ignored.
 */
package com.pelrofen.notes.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.DeviceUtils;

class EditNoteHandler extends Handler {

    final EditNoteFragment fragment;

    EditNoteHandler(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message is logged with its what-code before dispatch, including codes that are
        // ignored.
        CommonUtil.logInfo("EditNoteFragment", "msg: " + msg.what);
        switch (msg.what) {
            case 1009 :
                fragment.drawView.drawNewElementAndSelect();
                break;
            case 1010 :
                fragment.drawController.setMode(0);
                break;
            // 1006 and 1007 form a pair: 1006 shows dialog 101, and 1007 dismisses it, hides the
            // progress view and checks arg1 for a status code.
            case 1006 :
                fragment.showDialog(101);
                break;
            case 1007 :
                fragment.dismissDialog(101);
                fragment.hideProgress();
                // 1011: a referenced picture is missing
                if (msg.arg1 == 1011) {
                    Toast.makeText(
                            fragment.activity.getApplicationContext(),
                            R.string.a_msg_picture_not_exist,
                            Toast.LENGTH_LONG
                    ).show();
                }
                CommonUtil.logInfo("EditNoteFragment", "msg: MSG_DISMISS_LOAD_PROGRESS");
                break;
            // 1008 sets RESULT_OK so the caller sees the save, then passes the note id, path and
            // current page index to the callback if one is attached.
            case 1008 :
                fragment.activity.setResult(Activity.RESULT_OK);
                if (fragment.callback != null) {
                    fragment.callback.onNoteSaved(fragment.noteId, fragment.notePath,
                            fragment.noteEngine.getCurrentPageIndex());
                }
                break;

            // 1012 brings the UI in line with the engine's current page: the indicator, the page
            // list (refreshed only while the manage popup is showing), the bookmark, the toolbar
            // icons, and then the one-shot inputs.
            case 1012 :
                fragment.refreshPageIndicator(fragment.noteEngine.getCurrentPageIndex());
                if (fragment.managePopup != null &&
                        fragment.managePopup.isShowing()) {
                    fragment.pageAdapter.notifyDataSetChanged();
                }
                fragment.updateBookmarkPosition();
                // In scanner mode these views stay as they are; outside it, towView is shown only
                // on phones, while the bookmark is shown on every device.
                if (!fragment.fromScanner && !DeviceUtils.isTablet(fragment.activity)) {
                    fragment.drawView.findViewById(R.id.towView).setVisibility(View.VISIBLE);
                }
                if (!fragment.fromScanner) {
                    fragment.bookmarkView.setVisibility(View.VISIBLE);
                }
                if (fragment.rootView != null) {
                    // A null voicePath shows the plain record icon; any non-null path shows the
                    // icon for an existing recording.
                    if (fragment.voicePath == null) {
                        ((ImageView) fragment.rootView.findViewById(R.id.imageView_voice)).setImageResource(R.drawable.toolbar_record);
                    } else {
                        ((ImageView) fragment.rootView.findViewById(R.id.imageView_voice)).setImageResource(R.drawable.toolbar_have_record);
                    }
                }
                // Each pending input (image, shared text, action) is applied once and its field is
                // then nulled, so a later 1012 message does not insert it again.
                if (fragment.imagePath != null) {
                    fragment.addImageAt(fragment.imagePath, fragment.imageRotation, null);
                    fragment.imagePath = null;
                }
                if (fragment.sharedText != null) {
                    fragment.addTextAndSelect2(fragment.sharedText, null);
                    fragment.sharedText = null;
                }
                if (fragment.pendingAction != null) {
                    fragment.pendingAction.run();
                    fragment.pendingAction = null;
                }
                break;
            // 1013 only shows the progress view; hiding it is left to 1007.
            case 1013 :
                fragment.showProgress();
                break;
            // 1004, 1003 and 1002 each dismiss dialog 102 first. They then go back, tell the
            // callback that editing finished, or return to the main screen, in that order.
            case 1004 :
                fragment.dismissDialog(102);
                fragment.goBack();
                break;
            case 1003 :
                fragment.dismissDialog(102);
                if (fragment.callback != null) {
                    fragment.callback.onFinishEdit();
                }
                break;
            case 1002 :
                fragment.dismissDialog(102);
                fragment.returnToMainScreen();
                break;
            // 1014 can arrive when drawView is not set, so that case is skipped and does nothing.
            case 1014 :
                if (fragment.drawView != null) {
                    fragment.drawView.forceRedrawWithoutInk();
                }
                break;
            default :
                break;
        }
    }
}
