/*
 * Holds the settings of one global menu button as plain mutable fields behind getters and setters,
 * with no checks on the values. A field that was never set keeps its Java default (null, 0 or
 * false).
 */
package jp.co.obraria.android.lib.social.globalmenu;

import jp.co.obraria.android.lib.social.Consts;

/**
 * グローバルメニューのボタン1つ分の設定
 */
public class GlobalMenuModel {
    /**
     * The menu slot this model belongs to; null until set.
     */
    private Consts.GLOBALMENU_NUMBER managementId;
    private int resourceId;
    private int imageId;
    private String globalMenuLinkLabel;
    private String globalMenuLink;
    /**
     * Exposed by getPlaySoundMode rather than an is-prefixed getter, so bean tools that look for
     * isPlaySoundMode will not find it.
     */
    private boolean playSoundMode;

    public Consts.GLOBALMENU_NUMBER getManagementId() {
        return managementId;
    }

    public void setManagementId(Consts.GLOBALMENU_NUMBER managementId) {
        this.managementId = managementId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getGlobalMenuLinkLabel() {
        return globalMenuLinkLabel;
    }

    public void setGlobalMenuLinkLabel(String globalMenuLinkLabel) {
        this.globalMenuLinkLabel = globalMenuLinkLabel;
    }

    public String getGlobalMenuLink() {
        return globalMenuLink;
    }

    public void setGlobalMenuLink(String globalMenuLink) {
        this.globalMenuLink = globalMenuLink;
    }

    public boolean getPlaySoundMode() {
        return playSoundMode;
    }

    public void setPlaySoundMode(boolean playSoundMode) {
        this.playSoundMode = playSoundMode;
    }
}
