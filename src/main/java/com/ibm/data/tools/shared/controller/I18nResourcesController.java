package com.ibm.data.tools.shared.controller;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Controller implementation dispatch requests based on the locale of the request.
 *
 */
public class I18nResourcesController implements Controller {
    private String urlPathSeparator = "/";
    private String contentType;

    /**
     * Set the content type to apply to the response.
     * @param contentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Set the Content-Type on the response, then resolve any presentation
     * resources that match the locale for the request.
     *
     * First the controller attempts looks for presentation resources that
     * contain the full locale designation, if unmatched, then discovery of
     * a presentation resource which only includes the locale language is
     * attempted. If neither of these match, then the original requested
     * resource is returned.
     *
     * @see Controller#handleRequest(HttpServletRequest, HttpServletResponse)
     */
    public ModelAndView handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Get the incoming request path information
        String path = request.getServletPath();

        // Attempt to utilize the user-specified locale
        Locale locale = request.getLocale();
        String fullLocaleSpecifier = "";
        String languageSpecifier = "";

        // If user-specified locale is available, set the
        // coarse-grained and locale-specific specifiers
        // to utilize when looking for locale-specific content
        if (locale != null) {
            fullLocaleSpecifier = locale.toString().toLowerCase().replace('_', '-');
            languageSpecifier = locale.getLanguage().toLowerCase();
        }

        // Trim the file extension from the trailing filename
        path = path.substring(0, path.lastIndexOf("."));

        // Set the content type for the response
        if (this.contentType != null) {
            response.setContentType(contentType);
        }

        // Load server context so that we can introspect the server
        // to determine content availability
        ServletContext context = request.getSession().getServletContext();

        // Define the most specific view as the user-selected locale
        // as well as a less specific view containing only the
        // language-specific specifier
        String fullLocaleResource = this.getI18nResourcePath(path, fullLocaleSpecifier);
        String languageResource = this.getI18nResourcePath(path, languageSpecifier);

        // Iterate through and try to find the most specific locale-specific
        // view, then iterate to less specific, then attempt to return
        // the unspecified resource, which may indeed result in a 404.
        ModelAndView mav;
        if (context.getResource(fullLocaleResource) != null) {
            mav = new ModelAndView(fullLocaleResource);
        } else if (context.getResource(languageResource) != null) {
            mav = new ModelAndView(languageResource);
        } else {
            mav = new ModelAndView(path);
        }
        return mav;
    }

    /**
     * Return the modified string which adds the relevant language
     * specifier before the trailing filename.
     *
     * For example, consider the following
     * <br>
     * <br>Input: "/WEB-INF/jsp/adminConsoleHelp/adminConsoleHelp.jsp"
     * <br>Language Specifier: "en"
     * <br>Output: "/WEB-INF/jsp/adminConsoleHelp/en/adminConsoleHelp.jsp"
     *
     * @param path The full relative resource path
     * @param languageSpecifier The specifier to be preped to the filename
     *            before the extension
     * @return A modified resource path String which reflects a locale
     *         specifier before the filename
     */
    private String getI18nResourcePath(String path, String languageSpecifier) {
        // Determine the index of the start of the filename
        int lastPathIndex = path.lastIndexOf(this.urlPathSeparator);

        // Isolate the trailing filename
        String filename = path.substring(lastPathIndex);

        // Append the language specifier before the filename
        String locatorResource = path.substring(0, lastPathIndex)
                + this.urlPathSeparator + languageSpecifier + filename;
        return locatorResource;
    }
}
