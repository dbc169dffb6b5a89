/*
 * Builds Mentawai configuration from annotations. loadFilters installs the global filters and the
 * CONSEQUENCE_DA_ACTION result. loadActions, which applications override, calls addActionClass for
 * each class. That method turns @ActionClass and each method's @Consequences and @Permission into
 * an ActionConfig, and starts @Schedule jobs on one shared scheduler. Requests passing
 * ActionFilter, every consequence and every scheduled run close the thread's EntityManagers when
 * they end, so per-thread managers do not carry over on reused threads. destroy stops the
 * scheduler.
 */
package br.dorrorio.core;

import br.dorrorio.annotations.ActionClass;
import br.dorrorio.annotations.ConsequenceOutput;
import br.dorrorio.annotations.Consequences;
import br.dorrorio.annotations.Permission;
import br.dorrorio.annotations.Schedule;
import br.dorrorio.crud.actions.CrudAction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mentawai.action.BaseLoginAction;
import org.mentawai.ajax.AjaxConsequence;
import org.mentawai.ajax.renderer.MapAjaxRenderer;
import org.mentawai.core.Action;
import org.mentawai.core.ActionConfig;
import org.mentawai.core.ApplicationManager;
import org.mentawai.core.Chain;
import org.mentawai.core.Consequence;
import org.mentawai.core.ConsequenceException;
import org.mentawai.core.Context;
import org.mentawai.core.Filter;
import org.mentawai.core.Forward;
import org.mentawai.core.InvocationChain;
import org.mentawai.core.PojoAction;
import org.mentawai.core.Redirect;
import org.mentawai.core.StreamConsequence;
import org.mentawai.filter.AuthenticationFilter;
import org.mentawai.filter.AuthorizationFilter;
import org.mentawai.filter.ValidatorFilter;

/**
 * Início de uma aplicação do framework: lê as anotações @ActionClass, @Consequences,
 * @ConsequenceOutput, @Permission e @Schedule e registra as actions no Mentawai.
 * <br>
 * A aplicação a indica no web.xml (parâmetro 'applicationManager' do Controller) ou a estende,
 * registrando as suas classes em loadActions():
 * <code>super.loadActions(); addActionClass(MinhaAction.class);</code>
 */
public class DorrorioApplicationManager extends ApplicationManager {

    /** Resultado das inner actions que devolvem a própria Consequence (ex.: CrudAction.pesquisarAjax). */
    public static final String CONSEQUENCE_DA_ACTION = "consequenceDaAction";

    private ScheduledExecutorService agendador = null;

    @Override
    public void loadFilters() {
        // ActionFilter replaces the result with CONSEQUENCE_DA_ACTION, mapped below, when the
        // inner action returned a Consequence object.
        filter(new ActionFilter());
        filter(new AuthenticationFilter());
        filter(new AuthorizationFilter());
        filter(new ValidatorFilter());
        // Runs the Consequence that the action left in its RESULT output. ActionFilter only
        // selects this result name when that output is a Consequence.
        on(CONSEQUENCE_DA_ACTION, new Consequence() {
            public void execute(Action action, String result, HttpServletRequest req, HttpServletResponse res)
                    throws ConsequenceException {
                ((Consequence) action.getOutput().getValue(PojoAction.RESULT)).execute(action, result, req, res);
            }
        });
    }

    @Override
    public void loadActions() {
        addActionClass(CrudAction.class);
    }

    /**
     * Registra uma classe @ActionClass sob o seu prefixo, com as consequências das suas inner
     * actions, as permissões e o agendamento.
     */
    public ActionConfig addActionClass(final Class<?> klass) {
        // klass must carry @ActionClass; otherwise getAnnotation returns null and this line throws
        // NullPointerException.
        ActionConfig ac = new ActionConfig(klass.getAnnotation(ActionClass.class).prefix(), klass);
        // Class-level outputs are registered by result name only, so they apply to every inner
        // action of the class.
        for (ConsequenceOutput saida : klass.getAnnotation(ActionClass.class).outputs()) {
            ac.addConsequence(saida.result(), consequence(saida));
        }
        // getMethods includes inherited public methods, so annotations on a superclass's public
        // methods are registered as well.
        for (Method method : klass.getMethods()) {
            if (method.isAnnotationPresent(Consequences.class)) {
                for (ConsequenceOutput saida : method.getAnnotation(Consequences.class).outputs()) {
                    // Method-level outputs are bound to this inner action's name, for example
                    // result success of pesquisar, next to the class-level ones.
                    ac.addConsequence(saida.result(), method.getName(), consequence(saida));
                }
            }
            if (method.isAnnotationPresent(Permission.class)) {
                // The filter is attached only to this inner action, so the class's other methods
                // stay open to any group.
                ac.addFilter(new PermissionFilter(method.getAnnotation(Permission.class)), method.getName());
            }
        }
        if (klass.isAnnotationPresent(Schedule.class)) {
            // Scheduling starts at registration time, while loadActions is still running.
            agendar(klass, klass.getAnnotation(Schedule.class));
        }
        return add(ac);
    }

    /**
     * A consequência da saída; os EntityManagers que a página abrir são fechados ao fim dela.
     */
    private Consequence consequence(ConsequenceOutput saida) {
        final Consequence consequence;
        switch (saida.type()) {
            case FORWARD:
                consequence = new Forward(saida.page());
                break;
            case REDIRECT:
                consequence = new Redirect(saida.page());
                break;
            case CHAIN:
                // 'common/crud.cadastro' é a action '/common/crud' (o Mentawai a guarda sem a barra), inner action 'cadastro'
                final String page = saida.page().startsWith("/") ? saida.page().substring(1) : saida.page();
                // For 'common/crud.cadastro' the dot is at index 11, giving action 'common/crud'
                // and inner action 'cadastro'. A page with no dot chains to the action without an
                // inner action name. Only the last dot splits the name.
                final int ponto = page.lastIndexOf('.');
                consequence = new Consequence() {
                    public void execute(Action action, String result, HttpServletRequest req, HttpServletResponse res)
                            throws ConsequenceException {
                        // The target is looked up when the consequence runs, not when it is built,
                        // so it may be registered after this class.
                        ActionConfig destino = getActionConfig(ponto == -1 ? page : page.substring(0, ponto));
                        (ponto == -1 ? new Chain(destino) : new Chain(destino, page.substring(ponto + 1)))
                                .execute(action, result, req, res);
                    }
                };
                break;
            case AJAXCONSEQUENCE:
                consequence = new AjaxConsequence(new MapAjaxRenderer());
                break;
            case STREAMCONSEQUENCE:
                consequence = new StreamConsequence();
                break;
            default:
                // Any other type fails here while the class is being registered.
                throw new IllegalArgumentException("Consequência não suportada: " + saida.type());
        }
        // Every consequence is wrapped so that EntityManagers opened while it runs, such as during
        // page rendering, are closed even if it throws.
        return new Consequence() {
            public void execute(Action action, String result, HttpServletRequest req, HttpServletResponse res)
                    throws ConsequenceException {
                try {
                    consequence.execute(action, result, req, res);
                } finally {
                    AbstractBasicService.closeEntityManager();
                }
            }
        };
    }

    /**
     * Executa em segundo plano, no intervalo do @Schedule, os métodos públicos sem argumentos da classe.
     */
    private synchronized void agendar(final Class<?> klass, Schedule schedule) {
        if (agendador == null) {
            agendador = Executors.newScheduledThreadPool(1);
        }
        // An initialDelay of -1 means use delay. For example, delay 5 with initialDelay -1 runs
        // first after 5 units, then 5 units after each run ends.
        long inicio = schedule.initialDelay() == -1 ? schedule.delay() : schedule.initialDelay();
        // getDeclaredMethods covers only methods declared in klass itself. Each public,
        // non-static, no-argument method gets its own job and a new instance per run, so klass
        // needs a no-arg constructor and no state carries between runs.
        for (final Method method : klass.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == 0) {
                agendador.scheduleWithFixedDelay(new Runnable() {
                    public void run() {
                        // The catch logs the failure instead of letting it escape.
                        // scheduleWithFixedDelay stops repeating a task once a run throws, so
                        // without it one failure would end the job.
                        try {
                            method.invoke(klass.newInstance());
                        } catch (Exception e) {
                            Logger.getLogger(klass.getName()).log(Level.SEVERE, method.getName(), e);
                        } finally {
                            // The pool thread is reused for later runs, so its EntityManagers are
                            // closed after every run.
                            AbstractBasicService.closeEntityManager();
                        }
                    }
                }, inicio, schedule.delay(), schedule.unit());
            }
        }
    }

    @Override
    public void destroy(Context application) {
        if (agendador != null) {
            // shutdownNow interrupts jobs that are running and drops the ones waiting.
            agendador.shutdownNow();
        }
        super.destroy(application);
    }

    /**
     * Executa a Consequence devolvida pela inner action e fecha os EntityManagers da requisição.
     */
    private static class ActionFilter implements Filter {

        public String filter(InvocationChain chain) throws Exception {
            try {
                String result = chain.invoke();
                // Checked after invoke: an inner action that returned a Consequence has it in its
                // RESULT output, and only then is the result name swapped.
                if (chain.getAction().getOutput().getValue(PojoAction.RESULT) instanceof Consequence) {
                    return CONSEQUENCE_DA_ACTION;
                }
                return result;
            } finally {
                // Closes when the action returns. The consequence wrapper closes again for
                // managers opened afterwards, while the consequence runs.
                AbstractBasicService.closeEntityManager();
            }
        }

        public void destroy() {
        }
    }

    /**
     * @Permission: só os usuários de um dos grupos (as constantes de 'type', quando é um enum)
     * executam a inner action.
     */
    private static class PermissionFilter implements Filter {

        /**
         * The allowed group names, compared as exact strings.
         */
        private final List<String> grupos = new ArrayList<String>();

        @SuppressWarnings({ "unchecked", "rawtypes" })
        PermissionFilter(Permission permission) {
            for (String valor : permission.values()) {
                // For an enum type each value goes through Enum.valueOf, so a value that names no
                // constant throws IllegalArgumentException when the class is registered. Otherwise
                // the raw strings are kept.
                grupos.add(permission.type().isEnum() ? Enum.valueOf((Class) permission.type(), valor).name() : valor);
            }
        }

        public String filter(InvocationChain chain) throws Exception {
            // Groups are compared through String.valueOf, so enum and string groups match on their
            // text. Matching is case-sensitive: a user group 'admin' passes values {"admin"} but
            // not {"ADMIN"}.
            List<Object> doUsuario = BaseLoginAction.getUserGroups(chain.getAction().getSession());
            // A session with no groups, such as one that never logged in, is treated as an empty
            // list and falls through to access denied.
            for (Object grupo : doUsuario == null ? new ArrayList<Object>() : doUsuario) {
                if (grupos.contains(String.valueOf(grupo))) {
                    return chain.invoke();
                }
            }
            return AuthorizationFilter.ACCESSDENIED;
        }

        public void destroy() {
        }
    }
}
