/*
 * Input for upserting an authorized corp; it adds no fields.
 */
package com.elbetix.domain.qywx.authCorpInfo.command;

import com.elbetix.domain.qywx.authCorpInfo.db.QyAuthCorpInfoEntity;

public class AddAuthCorpInfoCommand extends QyAuthCorpInfoEntity {
}
