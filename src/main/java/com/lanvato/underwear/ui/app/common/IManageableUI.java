/*
 * Contract that every activity handled by UIMananger must implement: it exposes lifecycle flags,
 * finishing, back handling, and the UI level that UIMananger fills in from the launching intent.
 */
package com.lanvato.underwear.ui.app.common;

import android.content.Context;
import android.content.Intent;

public interface IManageableUI {
    public void finish();

    public void onBackPressed();

    public boolean isFirstIn();

    public boolean isRootUI();

    public boolean isPause();

    public boolean isStarted();

    public boolean isFinished();

    /**
     * Holds the value that UIMananger.onActivityCreate reads from the level extra of the intent.
     */
    public int getUiLevel();

    public void setUiLevel(int uiLevel);

    public Context getContext();

    public Intent getIntent();
}
