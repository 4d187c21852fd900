/*
 * JSP tag that includes its body only when SecurityContext.hasPermission reports the tag's
 * privilege as not held, and skips it otherwise.
 */
package bingo.security.tag;

import bingo.security.SecurityContext;

import javax.servlet.jsp.JspException;

public class IsDenyTag extends IsAllowTag
{
	@Override
	public int doStartTag() throws JspException 
	{
		boolean hasRoleInContext = SecurityContext.hasPermission(getPrivilege());
		if(hasRoleInContext)
			return SKIP_BODY;
		else
			return EVAL_BODY_INCLUDE;
	}
}
