/*
 * Input for updating a template row; it adds no fields.
 */
package com.elbetix.domain.qywx.template.command;

import com.elbetix.domain.qywx.template.db.QyTemplateEntity;

public class UpdateTemplateCommand extends QyTemplateEntity {
}
