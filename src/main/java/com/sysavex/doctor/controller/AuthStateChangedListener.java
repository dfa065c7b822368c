/*
 * Callbacks for login, user refresh and logout of the signed-in User.
 */
package com.sysavex.doctor.controller;

import com.sysavex.doctor.model.User;

public interface AuthStateChangedListener {
	
	void onLogin(User user);
	
	void onUserRefresh(User user);
	
	void onLogut();
	
}
