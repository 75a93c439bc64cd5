/*
 * Shows a compact user profile card with an icon, a capitalized name, a
 * status/age/gender/sexuality line and a decoded location, and opens that user's profile on tap.
 * Three start overloads fill the same views from a JSON object, an oSimpProfile or an oLiker; they
 * differ only in where each field comes from. The coded status, gender and sexuality keys are
 * turned into display text through ResourceMgr lookup arrays before being joined.
 */
package com.obrobex.aod.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.objects.oLiker;
import com.obrobex.aod.objects.oSimpProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class tSimpProfile extends RelativeLayout {

    private String _name;

   /**
    * The click listener is set once here and reads _name only when tapped, so it routes to the
    * user bound by the latest start. Before any start runs, _name is null.
    */
   public tSimpProfile(Context context, AttributeSet ats) {
       super(context, ats);

       this.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               RouteMgr.RouteUser(v, _name);
           }
       });
   }

    public void  start(JSONObject json) {
       // Any missing or mistyped key throws JSONException, which is swallowed. Views set before
       // the failure keep their new values and the rest keep their old ones. "Nam" is read for the
       // icon before _name is assigned, so a missing name leaves _name unchanged.
       try {
           String gender = json.getString("Gdr");
           ImageView img = (ImageView) findViewById(R.id.user_icon);
           ProfileMgr.setIcon(img, json.getString("Nam"), json.getBoolean("Icon"), gender);

           _name = json.getString("Nam");
           TextView view = (TextView) findViewById(R.id.user_name);
           view.setText(UtilMgr.capitalizeString(_name));

           String age = json.getString("Age");
           String sts = json.getString("Sts");
           String sex = json.getString("Sex");
           view = (TextView) findViewById(R.id.user_info);
           sts = ResourceMgr.getValueByArrayKey(sts, ResourceMgr.getStatusArray());
           gender = ResourceMgr.getValueByArrayKey(gender, ResourceMgr.getGenderArray());
           sex = ResourceMgr.getValueByArrayKey(sex, ResourceMgr.getSexuaityArray());
           // The status segment is dropped when its display text contains "prefer". With status
           // text S, age 30, gender G and sexuality X the line reads "S/30/G/X", but only "30/G/X"
           // if S contains that word. The match is case-sensitive.
           view.setText((sts.indexOf("prefer") >= 0 ? "" : sts + "/") + age + "/" + gender + "/" + sex);

           String county = json.getString("Cty");
           view = (TextView) findViewById(R.id.user_location);
           // Cty holds a location code that ResourceMgr turns into display text.
           county = ResourceMgr.decodeLocation(county);
           view.setText(county);
       } catch (JSONException e) {

       }
   }

   public void start(oSimpProfile data) {
       ImageView img = (ImageView) findViewById(R.id.user_icon);
       ProfileMgr.setIcon(img, data.mUsername, data.mIcon, data.mGender);

       _name = data.mUsername;
       TextView view = (TextView) findViewById(R.id.user_name);
       view.setText(UtilMgr.capitalizeString(_name));

       view = (TextView) findViewById(R.id.user_info);
       String sts = ResourceMgr.getValueByArrayKey(data.mStatus, ResourceMgr.getStatusArray());
       String gender = ResourceMgr.getValueByArrayKey(data.mGender, ResourceMgr.getGenderArray());
       String sex = ResourceMgr.getValueByArrayKey(data.mSexuality, ResourceMgr.getSexuaityArray());
       // Same joining rule as the JSON overload; here mAge is appended as it stands.
       view.setText((sts.indexOf("prefer") >= 0 ? "" : sts + "/") + data.mAge + "/" + gender + "/" + sex);

       String county = data.mCounty;
       view = (TextView) findViewById(R.id.user_location);
       county = ResourceMgr.decodeLocation(county);
       view.setText(county);
   }

   public void start(oLiker data) {
       ImageView img = (ImageView) findViewById(R.id.user_icon);
       ProfileMgr.setIcon(img, data.mUsername, data.mIcon, data.mGender);

       _name = data.mUsername;
       TextView view = (TextView) findViewById(R.id.user_name);
       view.setText(UtilMgr.capitalizeString(_name));

       view = (TextView) findViewById(R.id.user_info);
       String sts = ResourceMgr.getValueByArrayKey(data.mStatus, ResourceMgr.getStatusArray());
       String gender = ResourceMgr.getValueByArrayKey(data.mGender, ResourceMgr.getGenderArray());
       String sex = ResourceMgr.getValueByArrayKey(data.mSexuality, ResourceMgr.getSexuaityArray());
       view.setText((sts.indexOf("prefer") >= 0 ? "" : sts + "/") + data.mAge + "/" + gender + "/" + sex);

       String county = data.mCounty;
       view = (TextView) findViewById(R.id.user_location);
       county = ResourceMgr.decodeLocation(county);
       view.setText(county);
   }

   /**
    * Returns the name from the latest start that reached the assignment, or null if none has.
    */
   public String getUsername() {
       return _name;
   }
}
