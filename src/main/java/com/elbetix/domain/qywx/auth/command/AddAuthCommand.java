/*
 * Input for saving an auth record; it adds no fields.
 */
package com.elbetix.domain.qywx.auth.command;

import com.elbetix.domain.qywx.auth.db.QyAuthEntity;

public class AddAuthCommand extends QyAuthEntity {
}
