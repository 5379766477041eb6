/*
 * Shows a login screen whose username field is prefilled from the shared account API and whose
 * prompt names the product. When the button is pressed, it passes the typed username and password
 * to that API's Login. The login type read from the launching intent is only exposed through
 * getLoginType; nothing here acts on it.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AccountLoginActivity extends PPE_Activity
        implements View.OnClickListener
{
    public static final int LOGIN_TYPE_ACCOUNT = 0;
    public static final int LOGIN_TYPE_MANAGE = 1;

    /**
     * Stays LOGIN_TYPE_ACCOUNT when the intent has no extras, and Bundle.getInt also yields 0, the
     * same value, when the key is absent.
     */
    private int m_loginType = LOGIN_TYPE_ACCOUNT;

    public int getLoginType()
    {
        return m_loginType;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            m_loginType = extras.getInt("LoginType");
        }

        setContentView(R.layout.account_login);
        
        Button loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        EditText editText_username = (EditText) findViewById(R.id.edittext_username);
        editText_username.setText(MainActivity.s_accountCallApi.getUsername());

        // The product name comes through the native bridge and fills the argument of the password
        // prompt string resource.
        String productName = (String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
        TextView text_message = (TextView) findViewById(R.id.text_message);
        text_message.setText(this.getString(R.string.account_enter_your_password, productName));

    }

    @Override
    public void onClick(View v)
    {
        EditText usernameText = (EditText) findViewById(R.id.edittext_username);
        String username = usernameText.getText().toString();

        EditText passwordText = (EditText) findViewById(R.id.edittext_password);
        String password = passwordText.getText().toString();

        // Forwards the raw field text as typed, which may be empty.
        MainActivity.s_accountCallApi.Login(username, password);
    }
}
