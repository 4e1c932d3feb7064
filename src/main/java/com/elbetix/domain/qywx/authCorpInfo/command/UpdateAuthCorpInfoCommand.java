/*
 * Same fields as the add command; it adds nothing.
 */
package com.elbetix.domain.qywx.authCorpInfo.command;

public class UpdateAuthCorpInfoCommand extends AddAuthCorpInfoCommand {
}
