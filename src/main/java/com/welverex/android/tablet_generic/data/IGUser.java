/*
 * Holds a user's identifiers; the session counts as valid only when session_id is non-null and
 * non-empty.
 */
package com.welverex.android.tablet_generic.data;

public class IGUser {
	
	public String user_id;
	public String session_id;
	public String jobcode_id;
	public String employee_id;
	public String name;
	public String authentication_code;
	public String client_id;
	
	public boolean isSessionValid() {
		return this.session_id != null && this.session_id.length() > 0;
	}

}
