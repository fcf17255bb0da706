package com.synemex.items.response;

/**
 * Reply of updatePhone. When the number already belongs to another account, email names that
 * account.
 */
public class UpdatePhoneDto extends BaseResponseDto {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
