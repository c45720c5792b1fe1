package ru.soltador.android.util.model.api;

import com.vk.sdk.VKAccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of register/vk, taken from the token the VK SDK hands back after its login.
 */
public class VkRegisterParams {

    private String userId;
    private String accessToken;
    private String email;

    public VkRegisterParams(VKAccessToken token) {
        userId = token.userId;
        accessToken = token.accessToken;
        email = token.email;
    }

    /**
     * The e-mail is sent only when VK gave one; Retrofit refuses null values in a field map.
     */
    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("access_token", accessToken);
        if (email != null) {
            map.put("email", email);
        }
        return map;
    }
}
