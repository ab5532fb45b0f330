/*
 * Reads stored CRM account details from the private CRM_LOG_PREF preferences file. Each getter
 * returns one string key and gives an empty string when that key was never saved. Nothing here
 * writes the values.
 */
package my.com.elbelio.PublicClassCall;

import android.content.Context;
import android.content.SharedPreferences;

public class SavedCRMData {

    private SharedPreferences sp_token;

    public SavedCRMData(Context context) {
        // Shared Preference
        sp_token = context.getSharedPreferences("CRM_LOG_PREF", Context.MODE_PRIVATE);
    }

    // Get saved CRM details from Shared Preference
    public String onFindCRMToken(){
        return sp_token.getString("crm_token","");
    }

    public String onFindFullCompanyName(){
        return sp_token.getString("company_name","");
    }

    public String onFindEmailAddress(){
        return sp_token.getString("email","");
    }

    public String onFindContactNumber(){
        return sp_token.getString("contact","");
    }

    public String onFindAddress(){
        return sp_token.getString("address","");
    }
}
