/*
 * Serves an HTML page that documents the JAX-RS resources found in configured packages. doGet
 * pairs each entry of the "packages" init parameter with the "versions" entry at the same position
 * and lists that package's classes through getClassFromPackage. For each class annotated with
 * Path, it writes the class path followed by one entry per Path-annotated public method, showing
 * the HTTP verbs, the combined path, and any QueryParam parameters with their types. Classes and
 * methods are ordered through TreeSets, and the whole page is built as strings and written at the
 * end.
 */
package br.dorrorio.api.utils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/**
 * Servlet para documentar os serviços com Rest oferecidos pela 
 * aplicação. Ao acessar o link do servlet deve ser mostrado uma 
 * página HTML que descreve os serviços REST.
 * 
 */
public class ApiDocViewer extends HttpServlet {

    private static final long serialVersionUID = -7024034836089635969L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // Parâmetro do servlet com os pacotes, separados por vírgula, onde o 
        // servlet vai procurar os serviços.
        String packs = this.getInitParameter("packages");

        // Versão das URIs de acesso aos serviços, uma para cada pacote.
        // Exemplo: /api/v1/, /api/v2/
        String versions = this.getInitParameter("versions");

        // Both values split on commas without trimming, so "a, b" yields " b". versions needs at
        // least as many entries as packages, because nextToken on an exhausted tokenizer throws
        // NoSuchElementException; extra versions are ignored.
        StringTokenizer tokPacks = new StringTokenizer(packs, ",");
        StringTokenizer tokVersions = new StringTokenizer(versions, ",");

        String header = "Versões: ";
        String out = "";

        // Corpo do servlet
        while (tokPacks.hasMoreElements()) {
            String pkg = tokPacks.nextToken();
            String version = tokVersions.nextToken();
            // For example, context /app and version v1 give /app/api/v1; this prefix appears only
            // in the heading, not in the method lines.
            String prefix = request.getContextPath() + "/api/" + version;

            header += "<a href='#" + version + "'>" + version + "</a> ";

            out += "<h1>Versão " + version + " - " + prefix + "</h1>";

            // A ClassNotFoundException ends this package's output where it stopped and prints the
            // stack trace, then the next package continues; an IOException propagates out of
            // doGet.
            try {
                List<Class> classes = getClassFromPackage(pkg);

                // Coloca os nomes das classes do pacote em um TreeSet,
                // e garante que os nomes das classes estejam em ordem alfabética
                // na página HTML
                TreeSet<String> strClasses = new TreeSet<String>();

                for (Class c : classes) {
                    strClasses.add(c.getName());
                }

                for (String strClassName : strClasses) {                    

                    // Loaded again by name because the sorted set holds only names.
                    Class c = Class.forName(strClassName);

                    // A class without a class-level Path is skipped entirely, even if its methods
                    // carry Path.
                    if (c.isAnnotationPresent(Path.class)) {

                        String path = ((Path) c.getAnnotation(Path.class)).value();
                        
                        out += "<h3>" + path + "</h3>";

                        // Colocando os métodos da classe atual em um tree
                        // para garantir que os métodos estejam ordenados
                        // na página HTML
                        TreeSet<String> orderedMethods = new TreeSet<String>();

                        // getMethods returns public methods, inherited ones included, so
                        // non-public methods never appear.
                        for (Method m : c.getMethods()) {
                            
                            if (m.isAnnotationPresent(Path.class)) {
                                
                                // Each verb marker starts with a line break, so a method with
                                // several verb annotations gets several markers; with none, the
                                // entry begins directly with the path.
                                String mPath = "";

                                if (m.isAnnotationPresent(GET.class)) {
                                    mPath += "<br/>GET ";
                                }
                                if (m.isAnnotationPresent(POST.class)) {
                                    mPath += "<br/>POST ";
                                }
                                if (m.isAnnotationPresent(PUT.class)) {
                                    mPath += "<br/>PUT ";
                                }
                                if (m.isAnnotationPresent(DELETE.class)) {
                                    mPath += "<br/>DELETE ";
                                }

                                // Concatenated as-is with no separator added: class "/users" plus
                                // method "/{id}" gives "/users/{id}".
                                mPath += path + m.getAnnotation(Path.class).value();

                                /// QueryParams (anotação de parâmetros):
                                Annotation[][] parameterAnnotations = m.getParameterAnnotations();
                                Class[] parameterTypes = m.getParameterTypes();

                                // i walks parameterTypes in step with the outer loop, since
                                // getParameterAnnotations returns one array per parameter in
                                // declaration order, empty for unannotated parameters.
                                int i = 0;
                                int qtdeQueryParams = 0;
                                
                                String queryParams = "";

                                for (Annotation[] annotations : parameterAnnotations) {

                                    Class parameterType = parameterTypes[i++];

                                    for (Annotation annotation : annotations) {

                                        if (annotation instanceof QueryParam) {
                                            QueryParam qpann = (QueryParam) annotation;
                                            qtdeQueryParams++;
                                            // For example, @QueryParam("page") int page adds
                                            // "page: int<br/>".
                                            queryParams += qpann.value() + ": " + parameterType.getSimpleName() + "<br/>";
                                        }
                                    }
                                }
                                
                                if (qtdeQueryParams > 0) {
                                    mPath += "?query_string* <div style=\"font-size: small; color: #282828; padding-left: 20px; \"><b>*Parâmetros aceitos:</b><br/>" + queryParams + "</div>";
                                }
                                
                                // Sorting uses the whole HTML string, so the verb markup decides
                                // order before the path. "<br/>DELETE /users/{id}" comes before
                                // "<br/>GET /users". An entry with no verb starts with "/" and
                                // sorts first, since '/' precedes '<'. Identical strings collapse
                                // into one entry.
                                orderedMethods.add(mPath);
                            }
                        }
                        // Adiciona todo o conteúdo dos métodos em ordem alfabética.
                        for (String m: orderedMethods) {
                            out += m;
                        }
                    }

                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }

        response.setContentType("text/html");
        // The stylesheet link is relative, so it resolves against the request URL.
        response.getWriter().write("<head><title>" + request.getContextPath() + " API RESTful Docs</title>" + 
        		"<LINK REL =\"stylesheet\" TYPE=\"text/css\" HREF=\"../stylesheet.css\" TITLE=\"Style\">" +
        		"</head>");
        response.getWriter().print(header);
        response.getWriter().print("<br>");
        response.getWriter().print(out);
        
    }

    
    private List<Class> getClassFromPackage(String packageName) throws IOException,
                                                                       ClassNotFoundException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();


        List<Class> classes = new LinkedList<Class>();

        // For example, com.x.api becomes com/x/api, which is looked up as a resource through the
        // context class loader.
        String folderName = packageName.replace(".", "/");
        URL packageURL = classLoader.getResource(folderName);

        // Inside a jar, the package's classes are read from the jar's entry list instead of a
        // folder.
        if (packageURL.getProtocol().equals("jar")) {
            // Pacote dentro de um arquivo .jar: as classes são as entradas da pasta do pacote
            JarFile jar = ((JarURLConnection) packageURL.openConnection()).getJarFile();
            for (JarEntry entry : Collections.list(jar.entries())) {
                String entryName = entry.getName();
                // Keeps only entries directly in the folder. With folder br/x/api,
                // br/x/api/Users.class passes and loads as br.x.api.Users, while
                // br/x/api/v1/Users.class fails because another '/' follows the prefix.
                // Nested-class files such as Users$Item.class also pass and load by binary name.
                if (entryName.startsWith(folderName + "/") && entryName.endsWith(".class")
                        && entryName.indexOf('/', folderName.length() + 1) == -1) {
                    classes.add(Class.forName(packageName + "." + entryName.substring(folderName.length() + 1, entryName.lastIndexOf('.'))));
                }
            }
            return classes;
        }
        // Converts the URL to a File, which needs a file: URL.
        File folder = new File(URI.create(packageURL.toString()));
        File[] contenuti = folder.listFiles();

        for (File actual : contenuti) {
            // Subpacotes não são classes
            if (actual.isDirectory()) {
                continue;
            }
            String entryName = actual.getName();
            // Cuts at the last dot, so Users.class becomes Users; every non-directory file in the
            // folder is passed to Class.forName.
            entryName = entryName.substring(0, entryName.lastIndexOf('.'));
            classes.add(Class.forName(packageName + "." + entryName));
        }

        return classes;

    }    
}
