/*
 * Stand-in for the portal's sign-in, which is not part of this project: for `mvn jetty:run` only, at
 * /datatoolsconsole/signin, it puts the user name it is given into the session as AuthFilter reads it.
 */
package standin.web;

import com.ibm.data.tools.shared.DataToolsConstants;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String user = request.getParameter("user");
		response.setContentType("text/html; charset=UTF-8");
		if (user == null || user.trim().isEmpty()) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.getWriter().println("<form method=\"post\">User name: <input name=\"user\"/>"
					+ " <input type=\"submit\" value=\"Sign in\"/></form>");
			return;
		}
		request.getSession().setAttribute(DataToolsConstants.DATATOOLSCONSOLE_SESSION_PORTALUSER_KEY, user.trim());
		response.getWriter().println("Signed in as " + user.trim().replace("<", "&lt;"));
	}
}
