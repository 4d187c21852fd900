/*
 * Turns an SQL action's text into a data-permission rule. The text names an operation, optionally
 * followed by ';' and a default rule. The current provider's rule for that operation is returned,
 * or the default when that rule is empty.
 */
package bingo.security.dao;

import bingo.common.core.utils.StringUtils;
import bingo.dao.sql.ISqlActionExecutor;
import bingo.dao.sql.SqlAction;
import bingo.dao.sql.parameters.ISqlParameters;
import bingo.security.SecurityContext;

import java.util.Map;

public class DataSecurityResolver implements ISqlActionExecutor {

    @Override
    public String execute(SqlAction action, ISqlParameters inParams, Map<String, Object> outParams) {
        String expression = action.getText();
        String defaultRule = "";
        // The last ';' splits the text, so the operation part may contain ';' but the default rule
        // may not.
        int separatorIndex = expression.lastIndexOf(";");
        // A ';' at index 0 is not a separator, and the whole text is then the expression. Example:
        // "user.edit; 1=0" gives expression "user.edit" and default "1=0".
        if (separatorIndex > 0) {
            defaultRule = expression.substring(separatorIndex + 1).trim();
            expression = expression.substring(0, separatorIndex).trim();
        }
        String rule = SecurityContext.getProvider().getPermissionRule(expression);
        if (StringUtils.isEmpty(rule)) {
            rule = defaultRule;
        }
        return rule;
    }

}
