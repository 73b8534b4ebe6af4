/*
 * Write-only request body for a password change; Gson serializes the private fields and by default
 * leaves out any still null.
 */
package io.swagger.client.model;

public class UpdatePasswordReqJson {
    private String oldPassword;
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
