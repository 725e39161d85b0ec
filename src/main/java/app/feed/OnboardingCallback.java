/*
 * Events an onboarding flow reports to its host: finish, skip, page changes, push permission and a
 * permission request tied to a page.
 */
package app.feed;

import permission.PermissionCallback;
import permission.PermissionType;

public interface OnboardingCallback {
    void onFinish();

    void requestPushPermission();

    void onSkip();

    void onPageSelected(PermissionType permissionType, PermissionCallback permissionCallback);

    void onPageChanged(int page);
}
