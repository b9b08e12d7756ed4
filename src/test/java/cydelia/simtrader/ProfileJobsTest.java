/*
 * Robolectric tests for the account screens: registration, password reset, mail subscriptions,
 * profile editing and the password change. The screens are driven through the base class's
 * helpers. The same server endpoints are also called directly with call(...), both to seed state
 * before a screen loads and to check afterwards what a screen actually saved. Every test starts
 * from the base class's logged-in user (logIn() or main()), whose username and userId build the
 * taken and fresh names. The tests assume that user's first name is Ann, display name Ann Pilot
 * and password secret1.
 */
package cydelia.simtrader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cydelia.simtrader.activities.Login;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.Registration;
import cydelia.simtrader.activities.Reset;
import cydelia.simtrader.activities.editDetails;
import cydelia.simtrader.data.SharedPrefernce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register, reset password, mail subscriptions, edit profile and change password. */
public class ProfileJobsTest extends JobTestBase {

    /** Moves the focus from the field to the next one, as the user leaving it does. */
    private static void leave(Activity screen, int id, int nextId) {
        // Focus must land on the field first so that moving it to nextId is a focus loss. A field
        // that never held focus would fire no on-leave check.
        screen.findViewById(id).requestFocus();
        screen.findViewById(nextId).requestFocus();
    }

    private static Registration fill(Registration reg, String email, String name, String password) {
        type(reg, R.id.fname, "Bea");
        type(reg, R.id.lname, "Flyer");
        type(reg, R.id.company, "Sims Inc");
        type(reg, R.id.email, email);
        type(reg, R.id.uname, name);
        type(reg, R.id.password, password);
        return reg;
    }

    @Test
    public void registerWarnsTakenNamesThenCreatesAnAccountThatLogsIn() throws Exception {
        logIn();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ripple(login, R.id.more1);
        // The form is filled with the logged-in user's own e-mail and username, so both on-leave
        // checks should report them as taken.
        Registration reg = fill(next(login, Registration.class), username + "@example.com", username, "flying");
        leave(reg, R.id.email, R.id.uname);
        toast("Email ID is already register.!");
        leave(reg, R.id.uname, R.id.password);
        toast("Username is already register.!");
        String fresh = "new" + username;
        type(reg, R.id.email, fresh + "@example.com");
        type(reg, R.id.uname, fresh);
        leave(reg, R.id.email, R.id.uname);
        leave(reg, R.id.uname, R.id.password);
        waitFor("both free", () -> (int) ReflectionHelpers.getField(reg, "isEmail") == 0
                && (int) ReflectionHelpers.getField(reg, "isUsername") == 0);
        ripple(reg, R.id.more);
        toast("Regitered Successfully!");
        assertTrue(reg.isFinishing());
        // Logging in through the endpoint with the new name and "flying" proves the account
        // exists. "Bea Flyer" is the display name built from fill's fixed first and last names.
        JSONObject user = call("login.php", "id", fresh, "pass", "flying").getJSONObject("user").getJSONObject("data");
        assertEquals(fresh + "@example.com", user.getString("user_email"));
        assertEquals("Bea Flyer", user.getString("display_name"));
    }

    @Test
    public void registrationRefusesBadFormsAndTakenNames() throws Exception {
        logIn();
        Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
        String fresh = "new" + username;
        fill(reg, fresh + "@example.com", fresh, "flying");
        type(reg, R.id.company, "");
        ripple(reg, R.id.more);
        assertEquals("Please Enter Company!", ShadowToast.getTextOfLatestToast());
        fill(reg, "not-an-email", fresh, "flying");
        ripple(reg, R.id.more);
        assertEquals("Please enter valid Email ID!", ShadowToast.getTextOfLatestToast());
        fill(reg, fresh + "@example.com", fresh, "abcd");
        ripple(reg, R.id.more);
        assertEquals("Password is too Short!", ShadowToast.getTextOfLatestToast());
        // a taken e-mail, then a taken username, warned on leaving the field, block the form
        fill(reg, username + "@example.com", fresh, "flying");
        // Focus goes from e-mail straight to password, so only the e-mail check runs. The submit
        // is then refused locally, with "registered!" rather than the on-leave "register.!"
        // wording.
        leave(reg, R.id.email, R.id.password);
        toast("Email ID is already register.!");
        ripple(reg, R.id.more);
        assertEquals("Email ID is already registered!", ShadowToast.getTextOfLatestToast());
        // a taken username typed but not yet left: the server refuses it; once left, it blocks the form
        fill(reg, fresh + "@example.com", username, "flying");
        // Username is never left here, so no local flag is raised for it. The form goes to the
        // server, which refuses with the shorter message.
        leave(reg, R.id.email, R.id.password);
        waitFor("e-mail free", () -> (int) ReflectionHelpers.getField(reg, "isEmail") == 0);
        ripple(reg, R.id.more);
        toast("Username is already registered!");
        // Once username is left, its flag blocks the submit locally with the longer "Please try
        // diffrent" message.
        leave(reg, R.id.uname, R.id.password);
        toast("Username is already register.!");
        ripple(reg, R.id.more);
        assertEquals("Username is already registered. Please try diffrent!", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        // Reporting 0 for the fresh address shows that none of the refused submissions registered
        // it.
        assertEquals(0, call("checkMail.php", "email", fresh + "@example.com").getInt("success"));
    }

    @Test
    public void resetShowsTheServersMessage() throws Exception {
        logIn();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.textView4).performClick();
        Reset reset = next(login, Reset.class);
        type(reset, R.id.uname, "nobody@example.com");
        ripple(reset, R.id.login);
        // An unknown address keeps the screen open. A known one closes it, and the message echoes
        // the address.
        toast("No account is registered with this email.");
        assertFalse(reset.isFinishing());
        type(reset, R.id.uname, username + "@example.com");
        ripple(reset, R.id.login);
        toast("A link to reset your password has been sent to " + username + "@example.com.");
        assertTrue(reset.isFinishing());
    }

    @Test
    public void mailSubscriptionsShowAndSaveTheFiveFlags() throws Exception {
        MainActivity main = main();
        // The flags are seeded before section 5 opens, so the boxes must show the server values in
        // the order sim, bas, spare, expert, event, that is 1, 0, 0, 1, 0.
        call("updateSubs.php", "user", userId, "sim", "1", "bas", "0", "spare", "0", "expert", "1", "event", "0");
        mySim(main, 5);
        waitFor("the flags", () -> main.findViewById(R.id.subs).isShown());
        int[] boxes = {R.id.sim, R.id.bas, R.id.spare, R.id.expert, R.id.event};
        boolean[] shown = {true, false, false, true, false};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals("box " + i, shown[i], ((CheckBox) main.findViewById(boxes[i])).isChecked());
        }
        ((CheckBox) main.findViewById(R.id.sim)).setChecked(false);
        ((CheckBox) main.findViewById(R.id.spare)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.event)).setChecked(true);
        ripple(main.findViewById(R.id.more2));
        toast("Updated Successfully");
        JSONObject subs = call("getSubs.php", "user", userId);
        String[] keys = {"sim", "bas", "spare", "expert", "event"};
        // After sim is unticked and spare and event are ticked, the expected saved flags are 1→0,
        // 0, 0→1, 1, 0→1, giving 0, 0, 1, 1, 1.
        int[] saved = {0, 0, 1, 1, 1};
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], saved[i], subs.getInt(keys[i]));
    }

    /** Taps a section's Edit on editProfile, changes one field and saves it. */
    private static void editSection(MainActivity main, int edit, int field, String value) throws Exception {
        main.findViewById(edit).performClick();
        editDetails details = next(main, editDetails.class);
        type(details, field, value);
        ripple(details, R.id.save);
        // The latest toast is read only after the screen finishes, so it is the save's toast and
        // not an earlier one.
        waitFor("the save", details::isFinishing);
        assertEquals("Details Updated Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileShowsAndSavesEachSectionAndThePasswordChanges() throws Exception {
        logIn();
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = hub.get();
        // Pinterest is seeded as pin/old so that the later edit to pin/ann is a visible change.
        // The other links are seeded so the Instagram line can be checked.
        call("saveProfile.php", "user", userId, "editMode", "3", "facebook", "fb/ann", "twitter", "tw/ann",
                "google-plus", "gp/ann", "linkedin", "li/ann", "pinterest", "pin/old", "instagram", "in/ann");
        mySim(main, 3);
        // The e-mail line is waited on as the sign that the profile section has loaded.
        waitFor("the profile", () -> ("Email: " + username + "@example.com")
                .equals(((TextView) main.findViewById(R.id.email)).getText().toString()));
        assertEquals("First Name: Ann", ((TextView) main.findViewById(R.id.fname)).getText().toString());
        assertEquals("Instagram: in/ann", ((TextView) main.findViewById(R.id.insta)).getText().toString());
        editSection(main, R.id.about_edit, R.id.e_design, "Chief Pilot");
        editSection(main, R.id.contact_edit, R.id.contact_no1, "555-0100");
        editSection(main, R.id.social_edit, R.id.pintID, "pin/ann");
        // Checking first_name and email alongside the edited fields shows that each section's save
        // left the other sections' fields intact.
        JSONObject profile = call("getProfile.php", "user", userId);
        assertEquals("Ann", profile.getString("first_name"));
        assertEquals("Chief Pilot", profile.getString("desc"));
        assertEquals(username + "@example.com", profile.getString("email"));
        assertEquals("555-0100", profile.getString("phone"));
        assertEquals("pin/ann", profile.getString("pinterest"));
        // The test expects the pause and resume to reload the shown profile, so the three lines
        // below must show the newly saved values.
        hub.pause().resume();
        assertEquals("Designation: Chief Pilot", ((TextView) main.findViewById(R.id.designation)).getText().toString());
        assertEquals("Contact No.: 555-0100", ((TextView) main.findViewById(R.id.contact)).getText().toString());
        assertEquals("Pinterest: pin/ann", ((TextView) main.findViewById(R.id.pintrest)).getText().toString());

        mySim(main, 7);
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        editDetails password = next(main, editDetails.class);
        type(password, R.id.opass, "secret1");
        type(password, R.id.pass, "newpass1");
        type(password, R.id.cppass, "newpass1");
        ripple(password, R.id.save);
        toast("Password Updated Successfully!");
        assertEquals(1, call("login.php", "id", username, "pass", "newpass1").getInt("success"));
        // The old password must now fail while the new one succeeds.
        assertEquals(0, call("login.php", "id", username, "pass", "secret1").getInt("success"));
    }

    /**
     * This opens editDetails straight from an Intent whose "edit" extra picks the form. The tests
     * use 1 for about, 2 for contact and 4 for password.
     */
    private static editDetails edit(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editDetails.class).putExtra("edit", mode);
        return Robolectric.buildActivity(editDetails.class, intent).setup().get();
    }

    private static void refused(editDetails screen, String message) {
        ripple(screen, R.id.save);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A refused save must leave the screen open as well as show the message.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editDetailsRefusesEachModesBadInput() throws Exception {
        main();
        editDetails about = edit(1);
        type(about, R.id.e_fname, "Ann");
        type(about, R.id.e_lname, "Pilot");
        type(about, R.id.e_cname, "Sims Inc");
        // Every about field but designation is filled, so designation is the check that fails.
        refused(about, "Please insert Designation");

        editDetails contact = edit(2);
        type(contact, R.id.emailID, "");
        refused(contact, "Please enter your Email ID!");
        type(contact, R.id.emailID, "ann.example.com");
        refused(contact, "Please enter valid Email ID!");
        type(contact, R.id.emailID, "ann@example.com");
        type(contact, R.id.websiteadd, "not a site");
        // A valid e-mail is kept so that the website check is the one reached.
        refused(contact, "Please enter valid website address!");
        // another user's e-mail: the server says no
        String other = "other" + username;
        // A second account is registered so that its e-mail is taken by someone else.
        call("register.php", "fname", "O", "lname", "T", "company", "C", "email", other + "@example.com",
                "username", other, "password", "secret1");
        type(contact, R.id.emailID, other + "@example.com");
        // The website is cleared because an empty website passes the local check. That way the
        // request reaches the server, which refuses the taken e-mail.
        type(contact, R.id.websiteadd, "");
        ripple(contact, R.id.save);
        toast("Unable to update details. Try again later!");
        assertFalse(contact.isFinishing());
        assertEquals(username + "@example.com", call("getProfile.php", "user", userId).getString("email"));

        // The password form's checks are hit in order: current missing, new too short ("abcd",
        // four characters), confirmation mismatch (cppass still "abcd"), then a wrong current
        // password.
        editDetails password = edit(4);
        type(password, R.id.pass, "newpass1");
        type(password, R.id.cppass, "newpass1");
        refused(password, "Please insert Current Password!");
        type(password, R.id.opass, "secret1");
        type(password, R.id.pass, "abcd");
        type(password, R.id.cppass, "abcd");
        refused(password, "Password is too short!");
        type(password, R.id.pass, "newpass1");
        refused(password, "Confirm Password is not match!");
        type(password, R.id.opass, "wrong1");
        type(password, R.id.cppass, "newpass1");
        refused(password, "Current Password is wrong!");
        // The wrong current password was caught without changing anything, so secret1 still logs
        // in.
        assertEquals(1, call("login.php", "id", username, "pass", "secret1").getInt("success"));
        // changed on another device since: the password kept here is no longer the current one
        call("saveProfile.php", "user", userId, "editMode", "4", "current", "secret1", "confirm2", "elsewhere1");
        type(password, R.id.opass, "secret1");
        ripple(password, R.id.save);
        toast("Unable to update details. Try again later!");
        assertFalse(password.isFinishing());
        assertEquals(1, call("login.php", "id", username, "pass", "elsewhere1").getInt("success"));
    }

    @Test
    public void loginAndAccountValuesAreReadBackUnderTheirKeys() throws Exception {
        logIn();
        // Plan 2 is bought so the account has subscription and customer ids and an ad count to
        // read back.
        call("purchase.php", "user", userId, "plan_id", "2", "ad_id", "0", "customer_id", "cus_" + userId,
                "subscribe_id", "sub_" + userId, "discount", "0");
        // Clearing the "simtrader" preferences ensures every value checked below was written by
        // this login.
        RuntimeEnvironment.getApplication().getSharedPreferences("simtrader", Context.MODE_PRIVATE).edit().clear().commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.uname, username);
        type(login, R.id.password, "secret1");
        ripple(login, R.id.login);
        waitFor("the log in", login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        SharedPrefernce shared = new SharedPrefernce(main);
        assertEquals(userId, shared.user());
        assertEquals(username + "@example.com", shared.getUserData("email"));
        assertEquals("Ann Pilot", shared.getUserData("display_name"));
        assertEquals("secret1", shared.getUserData("password"));

        mySim(main, 0);
        // The test expects plan 2 to give 5 ads. The text is waited on as the sign that the
        // account section has loaded and stored its values.
        waitFor("the account", () -> "Ads Available: 5".equals(((TextView) main.findViewById(R.id.person_age)).getText().toString()));
        assertEquals("sub_" + userId, shared.getSubscribeID());
        assertEquals("cus_" + userId, shared.getCustomerID());
        assertEquals(5, shared.getUserDataInt("ads"));
        shared.setUserData("customer_id", null);
        // A customer id set to null is read back as an empty string.
        assertEquals("", shared.getCustomerID());
    }
}
