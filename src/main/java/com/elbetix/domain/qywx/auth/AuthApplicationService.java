/*
 * Saves an auth command as a new row, stamping both times and clearing the deleted flag first.
 */
package com.elbetix.domain.qywx.auth;

import com.elbetix.domain.qywx.auth.command.AddAuthCommand;

import org.springframework.stereotype.Service;

@Service
public class AuthApplicationService {

    public void addAuth(AddAuthCommand command) {
        command.initBaseEntity();
        command.insert();
    }
}
