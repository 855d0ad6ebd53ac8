package com.daldelia.isweetysdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Invisible activity that daldeLia.startLogin / startBinding open. It hosts the login dialog or
 * starts the binding activity, and stays below them until daldeLia.finish().
 */
public class daldeLiaHostActivity extends daldeLiaActivity {
    static final String EXTRA_BINDING_TYPE = "bindingtype";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        daldeLia.mCurrentActivity = this;

        // ISGWebviewAgreeActivity reads accesstokenkey, reloginkey and uid from this intent.
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        String bindingType = intent.getStringExtra(EXTRA_BINDING_TYPE);
        if (bindingType == null) {
            DialogLogin.create(this).show(intent.getStringExtra("accesstokenkey"),
                    intent.getStringExtra("reloginkey"), uid);
        } else {
            // "1" Facebook, "2" Google
            Intent binding = new Intent(this,
                    "1".equals(bindingType) ? BindingMethodFacebook.class : BindingMethodGoogle.class);
            binding.putExtra("BindingType", "guest");
            binding.putExtra("uid", uid);
            startActivity(binding);
        }
    }
}
