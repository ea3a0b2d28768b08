/*
 * Drives UserRequests directly against the server started before each test, with each callback
 * collected in a TestSupport.Result and awaited. A registration's returned id and password feed
 * straight into a login. One test checks that the login profile has the registered id and gender
 * and a non-empty area list. The other adds one character to the password and expects the failure
 * to arrive as an error with no value.
 */
package asian.naughtydate.cecommon.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.LoginResult;
import asian.naughtydate.cecommon.data.RegisterResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request layer against the stub server: register, log in, wrong password. */
@RunWith(RobolectricTestRunner.class)
public class UserRequestsTest {

    @Before
    public void startServer() {
        TestSupport.start();
    }

    @Test
    public void registerThenLogInReturnsProfile() throws Exception {
        TestSupport.Result<RegisterResult> reg = new TestSupport.Result<>();
        UserRequests.registerUser(CoreEnums.Gender.Female, 25, 0, 0, reg, null);
        reg.await();
        assertNull(reg.error);
        // A positive id and a non-null password are the two things the login below depends on.
        assertTrue(reg.value.id > 0);
        assertNotNull(reg.value.password);

        TestSupport.Result<LoginResult> login = new TestSupport.Result<>();
        UserRequests.login(reg.value.id, reg.value.password, login, null);
        login.await();
        assertNull(login.error);
        assertEquals(reg.value.id, login.value.Member.Id);
        // The profile's Gender field holds the numeric form, so it is compared with the enum's
        // val() after unboxing to int.
        assertEquals(CoreEnums.Gender.Female.val(), (int) login.value.Member.Gender);
        assertTrue(login.value.Area.size() > 0);
    }

    @Test
    public void wrongPasswordReachesOnFailure() throws Exception {
        TestSupport.Result<RegisterResult> reg = new TestSupport.Result<>();
        UserRequests.registerUser(CoreEnums.Gender.Male, 30, 0, 0, reg, null);
        reg.await();

        TestSupport.Result<LoginResult> login = new TestSupport.Result<>();
        // Appending "x" makes a password that differs from the issued one by a single character.
        UserRequests.login(reg.value.id, reg.value.password + "x", login, null);
        login.await();
        // await returns normally for a rejected login; the failure is visible only as error set
        // and value left null.
        assertNotNull(login.error);
        assertNull(login.value);
    }
}
