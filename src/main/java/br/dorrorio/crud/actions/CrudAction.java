/*
 * Generic web CRUD action: the "bean" request parameter selects a Form description from
 * CrudManager, and that description drives searching, showing the edit page, saving and deleting
 * instances of the form's bean class through GenericService. authorize stores the logged-in user
 * in userLogin, which the search filter, default values and permission checks read, so it has to
 * run before those methods. prepareValidator adds required-field rules before gravar runs. gravar
 * and the search turn request parameters named "txt_<field>" into a property map through
 * fillProperties. gravar then writes that map onto a new bean instance through populate, checks
 * permissions, validates and saves.
 */
package br.dorrorio.crud.actions;

import br.dorrorio.annotations.ActionClass;
import br.dorrorio.annotations.ConsequenceOutput;
import br.dorrorio.annotations.ConsequenceType;
import br.dorrorio.annotations.Consequences;
import br.dorrorio.core.ConfigHelper;
import br.dorrorio.core.wrappers.PaginatedResultWrapper;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.crud.CrudFilter;
import br.dorrorio.crud.CrudManager;
import br.dorrorio.crud.CrudUtils;
import br.dorrorio.crud.Form;
import br.dorrorio.crud.elements.FormElement;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.elements.HiddenField;
import br.dorrorio.crud.elements.InlineForm;
import br.dorrorio.crud.elements.SubForm;
import br.dorrorio.crud.etc.AllowedFormActions;
import br.dorrorio.crud.etc.DefaultValue;
import br.dorrorio.crud.types.FiltrableField;
import br.dorrorio.crud.types.SearchPopup;
import br.dorrorio.crud.types.Select;
import br.dorrorio.exception.ReadOnlyException;
import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.services.GenericService;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.displaytag.util.ParamEncoder;
import org.mentawai.ajax.AjaxConsequence;
import org.mentawai.ajax.renderer.MapAjaxRenderer;
import org.mentawai.authorization.Authorizable;
import org.mentawai.core.BaseAction;
import org.mentawai.core.Consequence;
import org.mentawai.core.SessionContext;
import org.mentawai.rule.RequiredFieldRule;
import org.mentawai.validation.Validatable;
import org.mentawai.validation.Validator;

@ActionClass(prefix = "/common/crud")
public class CrudAction extends BaseAction implements Validatable,Authorizable{
	
	/**
	 * Of these URLs, the class itself only uses the search URL, to build the "back to search" link
	 * after saving or deleting.
	 */
	public static final String COMMON_CRUD_CADASTRO_URL = "/common/crud.cadastro.action";
	public static final String COMMON_CRUD_GRAVAR_URL = "/common/crud.gravar.action";
	public static final String COMMON_CRUD_EXCLUIR_URL = "/common/crud.excluir.action";
	public static final String COMMON_CRUD_PESQUISAR_URL = "/common/crud.pesquisar.action";

	/**
	 * Rows per search page; the first row of page p is (p - 1) * 15, so page 3 starts at row 30.
	 */
	public static final int PAGE_SIZE = 15;
	
	/**
	 * Set by authorize from the framework's user object; stays null if authorize has not run for
	 * this request.
	 */
	private UserLoginWrapper userLogin;
	
	/**
	 * The search only runs when hid_filtered is true. Otherwise the page gets the bean name and a
	 * beanCount of 0, and no beanList.
	 */
	@Consequences(outputs = { @ConsequenceOutput(page = "/common/crud/pesquisar.jsp") })
	public String pesquisar(){
		String bean = this.input.getString("bean");
		try {
			Form form = CrudManager.getForm(bean);
			this.output.setValue("bean", bean);
			//se a tela foi filtrada
			if(input.getValue("hid_filtered") != null && input.getBoolean("hid_filtered")){
				//Monta mapa de propriedades relacionada ao bean
				HashMap<String, Object> properties = new HashMap<String, Object>();
				// Maps each FormField to the Form that declares it: either the searched form
				// itself or the form of an inline attribute's type. This lets later steps find the
				// declaring class and the parameter prefix. Only one level of inline nesting is
				// walked, and SubForm elements are not searched.
				HashMap<FormElement, Form> allElements = new HashMap<FormElement, Form>();
				//monta a lista de elementos do formulario (aninhando)
				for(FormElement element : form.getElements()){
					if(element instanceof FormField){
						allElements.put(element, form);
					}else if (element instanceof InlineForm) {
						// The inline form is looked up by the fully qualified name of the declared
						// field's type, so CrudManager has to know inline forms under their class
						// name.
						Form inlineForm = CrudManager.getForm(form.getBeanKlass().getDeclaredField(element.getAttribute()).getType().getName());
						for(FormElement inlineElement : inlineForm.getElements()){
							if(inlineElement instanceof FormField){
								allElements.put(inlineElement, inlineForm);
							}	
						}
					} 
				}
				//realiza filtragem de acordo com os campos exibidos na pesquisa
				Iterator<FormElement> iter = allElements.keySet().iterator();
				while(iter.hasNext()){
					// The cast holds because only FormField instances were put into allElements.
					FormField formField = (FormField) iter.next();
					if(formField.isShowOnSearch()){
						//verifica se o campo pertence ao form original
						//ou para algum outro inline ou dependent
						Form originalForm = allElements.get(formField);
						Field field = originalForm.getBeanKlass().getDeclaredField(
								formField.getAttribute());
						// Inline fields arrive with the inline class's simple name in front, e.g.
						// "Endereco_txt_cidade" instead of "txt_cidade".
						String fieldPrefix = "";
						if(!originalForm.equals(form)){
							fieldPrefix = originalForm.getBeanKlass().getSimpleName() + "_";
						}
						//se o formfield tem a opcao de consultar vazio/nulo
						if(formField.isNullOrEmptyOnSearch() &&
								input.getBoolean(fieldPrefix + "txt_" + field.getName() + "_nullOrEmpty")){
							// The checked "_nullOrEmpty" box replaces any typed value with the
							// marker string "NULL" under the plain field name.
							properties.put(field.getName(), "NULL");
						}else{
							//verifica se eh date
							if(field.getType().equals(Date.class)){
								if((input.getValue(fieldPrefix + "txt_" + field.getName() + "_inicio") != null) && 
										!input.getString(fieldPrefix + "txt_" + field.getName() + "_inicio").equals("")){
									properties.put(field.getName() + "_inicio",
											input.getDate(fieldPrefix + "txt_" + field.getName() + "_inicio", "dd/MM/yyyy"));
								}
								if((input.getValue(fieldPrefix + "txt_" + field.getName() + "_fim") != null) && 
										!input.getString(fieldPrefix + "txt_" + field.getName() + "_fim").equals("")){
									properties.put(field.getName() + "_fim",
											input.getDate(fieldPrefix + "txt_" + field.getName() + "_fim", "dd/MM/yyyy"));
								}
							}else if((formField.getType() instanceof Select || formField.getType() instanceof SearchPopup) 
									&& input.getValue(fieldPrefix + "txt_" + field.getName()) != null &&
									!input.getString(fieldPrefix + "txt_" + field.getName()).equals("")){
								// For search, Select and SearchPopup values are kept as the raw
								// Long id. fillProperties would load the related entity instead.
								properties.put(field.getName(), input.getLong(fieldPrefix + "txt_" + field.getName()));
							}else{
								//nao eh date, e passou no teste da verificacao acima, adiciona normalmente
								if(!originalForm.equals(form)){
									//eh filter_dependent ou inline: passa separadamente pois precisa 
									//construir o mapa de propriedades aninhadas
									fillProperties(form, formField, properties, originalForm.getBeanKlass(), 
											null, null, originalForm);
								}else{
									//forms de "primeiro nivel", podem ser inline ou normais
									fillProperties(form, formField, properties, null, null, null, null);
								}
							}	
						}
					}
				}				
				//executar a consulta
				CrudFilter crudFilter = new CrudFilter(form, userLogin);
				//montar o parametro de ORDER BY
				String pSort = new ParamEncoder("o").encodeParameterName("s");
				// ParamEncoder("o") gives the displaytag parameter names of the table with id "o".
				// "s" carries the sort column, "o" the direction (2 means DESC, any other value
				// ASC) and "p" the page. With no sort column, orderBy stays empty.
				String pOrder = new ParamEncoder("o").encodeParameterName("o");
				String orderBy = "";
				if(this.input.getValue(pSort) != null && !this.input.getString(pSort).equals("")){
					orderBy += this.input.getString(pSort);
					if(this.input.getValue(pOrder) != null){
						if(this.input.getInt(pOrder) == 2){
							orderBy += " DESC";
						}else{
							orderBy += " ASC";
						}
					}
				}
				//montar o parametro de PAGINA
				int page = 0;
				String pPage = new ParamEncoder("o").encodeParameterName("p");
				// A page value of 1 or more is used as given; for example, page 2 gives startRow
				// 15.
				if(this.input.getValue(pPage) != null && this.input.getInt(pPage) > 0){
					page = this.input.getInt(pPage);
				}
				int startRow = (page - 1) * PAGE_SIZE;
				// These three values are passed unchanged to executarFiltro along with the filter
				// map.
				String parentForm = input.getString("parentForm");
				String parentField = input.getString("parentField");
				Long filterJoinId = input.getLong("filterJoinId");
				PaginatedResultWrapper<Object> result = crudFilter.executarFiltro(properties, orderBy, parentForm, parentField, 
						filterJoinId, startRow, PAGE_SIZE);
				this.output.setValue("beanList", result.getResult());
				((SessionContext) this.getSession()).getRequest().setAttribute("beanCount", new Integer(result.getTotalRows()));
			}else{
				((SessionContext) this.getSession()).getRequest().setAttribute("beanCount", new Integer(0));
			}
			return SUCCESS;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Only resolves the form and hands the bean name and plural label to cadastro.jsp. An error
	 * chains back to the search action.
	 */
	@Consequences(outputs = { @ConsequenceOutput(result = "success", page = "/common/crud/cadastro.jsp"),
			@ConsequenceOutput(result = "error", type = ConsequenceType.CHAIN, page="common/crud.pesquisar")})
	public String cadastro(){
		String bean = this.input.getString("bean");
		Form form = CrudManager.getForm(bean);
		this.output.setValue("bean", bean);
		this.output.setValue("titulo", form.getLabelPlural());
		return SUCCESS;
	}
	

	/**
	 * Steps, in order: load the stored copy when txt_id is set, and build the property map. Write
	 * default values straight onto the new instance. Copy unlisted persistent fields from the
	 * stored copy. Populate from the map, check INSERT or UPDATE permission, optionally validate,
	 * then save. An error chains back to cadastro.
	 */
	@Consequences(outputs = { @ConsequenceOutput(result = "success", page = "/common/show_message.jsp"),
			@ConsequenceOutput(result = "error", type = ConsequenceType.CHAIN, page="common/crud.cadastro")})
	public String gravar(){
		String bean = this.input.getString("bean");
		Form form = CrudManager.getForm(bean);
		GenericService<Object> service = new GenericService<Object>(form.getBeanKlass());
		try{
			Object beanObject = form.getBeanKlass().newInstance();
			Object beanObjectBD = null;
			//se eh edicao carrega do banco
			if(this.input.getValue("txt_id") != null && !this.input.getString("txt_id").equals("")){
				Long id = this.input.getLong("txt_id");
				beanObjectBD = service.buscarPorId(id);
			}
			HashMap<String, Object> properties = new HashMap<String, Object>();
			// A new record gets id -1 in the map, and populate writes that onto the new instance.
			if((this.input.getValue("txt_id") != null && !this.input.getString("txt_id").equals(""))){
				properties.put("id", this.input.getLong("txt_id"));
			}else{
				properties.put("id", -1L);
			}
			//monta hashmap de propriedades e operacoes (aninhamento e insercao/atualizacao)
			for(FormElement element : form.getElements()){
				// Read-only fields without a default ignore the request. On edit they take the
				// stored value; on insert they take the value a freshly constructed bean returns.
				if (element instanceof FormField && ((FormField) element).isReadOnly()
						&& (((FormField) element).getDefaultValue() == null)) {
					Object v = null;
					if (beanObjectBD != null)
						v = new PropertyDescriptor(element.getAttribute(), form.getBeanKlass()).getReadMethod().invoke(
								beanObjectBD,null);
					else
						v = new PropertyDescriptor(element.getAttribute(), form.getBeanKlass()).getReadMethod().invoke(
								form.getBeanKlass().newInstance(),null);
					properties.put(element.getAttribute(), v);
				}else if(element instanceof FormField &&
						((FormField) element).getDefaultValue() == null) {
					fillProperties(form, element, properties, null, null, beanObjectBD, null);
				}else if(element instanceof SubForm){
					// A SubForm is a collection attribute whose element class comes from the
					// field's generic type. The row count is read from
					// "hid_subForm_<Class>_lines", and each row's parameters end in "_<row>", e.g.
					// "Telefone_txt_numero_0". A row with "<Class>_txt_id_<row>" is loaded from
					// the database; otherwise a new instance is made. A row is kept only if
					// fillProperties added at least one key.
					ArrayList subBeansList = new ArrayList();
					Class subKlass = CrudUtils.getTypeFromListOrCollection(form.getBeanKlass().getDeclaredField(element.getAttribute()));
					GenericService<Object> subKlassService = new GenericService<Object>(subKlass);
					Form subForm = CrudManager.getForm(subKlass.getName());
					//Numero de linhas do sub-formulario
					for(int i = 0; i < this.input.getInt("hid_subForm_" + subKlass.getSimpleName() + "_lines"); i++){
						HashMap<String, Object> subProperties = new HashMap<String, Object>();
						for(FormElement subFormField : subForm.getElements()){
							if(subFormField instanceof FormField){
								fillProperties(subForm, subFormField, subProperties, subKlass, i, null, null);
							}
						}
						//populate o bean apartir do hash map
						Object subBean = null;
						if(this.input.getValue(subKlass.getSimpleName() + "_txt_id_" + i) != null){
							subBean = subKlassService.buscarPorId(this.input.getLong(subKlass.getSimpleName() + "_txt_id_" + i));
						}else{
							subBean = subKlass.newInstance();
						}
						if(!subProperties.isEmpty()){
							this.populate(subBean, subProperties);
							subBeansList.add(subBean);
						}
					}
					// The rebuilt list replaces the whole collection property. It is also put in
					// the output as "subList_<Class>", where the page shown next, including the
					// error chain back to cadastro, can read it.
					properties.put(element.getAttribute(), subBeansList);
					//disponibiliza a lista do sub-formulario no output
					this.output.setValue("subList_" + subKlass.getSimpleName(), subBeansList);
				}else if(element instanceof InlineForm){
					// An InlineForm is a single related object filled like the top form. Editable
					// fields come from "<Class>_txt_" parameters; read-only fields come from the
					// stored inline object, or from a fresh instance on insert. Default-value
					// fields get the user's person id or the current date. An existing inline
					// object is loaded by "<Class>_txt_id".
					Class subKlass = form.getBeanKlass().getDeclaredField(element.getAttribute()).getType();
					GenericService<Object> subKlassService = new GenericService<Object>(subKlass);
					HashMap<String, Object> subProperties = new HashMap<String, Object>();
					Form inlineForm = CrudManager.getForm(subKlass.getName());
					//inline bean no banco de dados (null se eh insercao)
					Object inlineBeanObjectBD  = null;
					if (beanObjectBD != null) {
						inlineBeanObjectBD = CrudUtils.getPropertyFromBean(beanObjectBD, element.getAttribute());
					}
					//monta hash map do inline
					for(FormElement inlineEl : inlineForm.getElements()){
						//verifica readonly
						if(inlineEl instanceof FormField){
							FormField inlineFormField = (FormField) inlineEl;
							if(!inlineFormField.isReadOnly() &&
									(inlineFormField.getDefaultValue() == null)){
								fillProperties(inlineForm, inlineFormField, subProperties, subKlass, null, null, null);
							}else if(inlineFormField.isReadOnly() &&
									(inlineFormField.getDefaultValue() == null)){
								Object v = null;
								if(inlineBeanObjectBD != null){
									v = new PropertyDescriptor(inlineFormField.getAttribute(), 
											inlineForm.getBeanKlass()).getReadMethod().invoke(inlineBeanObjectBD, null);
								}else{
									v = new PropertyDescriptor(inlineFormField.getAttribute(), 
											inlineForm.getBeanKlass()).getReadMethod().invoke(inlineForm.getBeanKlass().newInstance(), null);
								}
								subProperties.put(inlineFormField.getAttribute(), v);
							} else if(inlineFormField.getDefaultValue() != null && 
									inlineFormField.getDefaultValue() == DefaultValue.ULTIMA_ATUALIZACAO_PESSOA){
								subProperties.put(inlineFormField.getAttribute(), this.userLogin.getIdPessoaFisica());
							}else if(inlineFormField.getDefaultValue() != null && 
									inlineFormField.getDefaultValue() == DefaultValue.ULTIMA_ATUALIZACAO_DATA){
								subProperties.put(inlineFormField.getAttribute(), new Date());
							}
						}
					}
					Object subBean = null;
					if(this.input.getValue(subKlass.getSimpleName() + "_txt_id") != null){
						subBean = subKlassService.buscarPorId(this.input.getLong(subKlass.getSimpleName() + "_txt_id"));
					}else{
						subBean = subKlass.newInstance();
					}
					if(!subProperties.isEmpty()){
						this.populate(subBean, subProperties);							
					}
					properties.put(element.getAttribute(), subBean);
				}else if((element instanceof FormField &&
						((FormField)element).getDefaultValue() != null && 
						((FormField)element).getDefaultValue().equals(DefaultValue.ULTIMA_ATUALIZACAO_PESSOA)) ||
						(element instanceof HiddenField && ((HiddenField) element).getDefaultValue().equals(DefaultValue.ULTIMA_ATUALIZACAO_PESSOA))){
					PropertyDescriptor pd = new PropertyDescriptor(element.getAttribute(), form.getBeanKlass());
					pd.getWriteMethod().invoke(beanObject, userLogin.getIdPessoaFisica());
				}else if((element instanceof FormField &&
						((FormField)element).getDefaultValue() != null && 
						((FormField)element).getDefaultValue().equals(DefaultValue.ULTIMA_ATUALIZACAO_DATA)) ||
						(element instanceof HiddenField && ((HiddenField) element).getDefaultValue().equals(DefaultValue.ULTIMA_ATUALIZACAO_DATA))){
					PropertyDescriptor pd = new PropertyDescriptor(element.getAttribute(), form.getBeanKlass());
					pd.getWriteMethod().invoke(beanObject, new Date());
				}
			}
			//preenche os que sobraram do formulario com informacoes do banco;
			if (beanObjectBD != null) {
				for (Field field : beanObjectBD.getClass().getDeclaredFields()) {					
					if( (form.getElementByAttribute(field.getName()) == null)
							&& (field.isAnnotationPresent(Column.class) || 
							field.isAnnotationPresent(JoinColumn.class) || field.isAnnotationPresent(OneToMany.class))
					) {
						Object v = new PropertyDescriptor(field.getName(), form.getBeanKlass()).getReadMethod().invoke(
								beanObjectBD,null);

						PropertyDescriptor pd = new PropertyDescriptor(field.getName(), form.getBeanKlass());
						pd.getWriteMethod().invoke(beanObject, v);
					}
				}
			}
			//Preenche o bean com o hashMap de propriedades
			this.populate(beanObject, properties);
			//verifica as permissoes
			if (beanObjectBD != null) {
				if(!this.formActionAllowed(AllowedFormActions.FormAction.UPDATE, form, beanObject))
					return ERROR;
			} else {
				if(!this.formActionAllowed(AllowedFormActions.FormAction.INSERT, form, beanObject))
					return ERROR;
			}
			// A ServiceValidationException from validation or from saving is turned into an action
			// error below.
			if(form.isUseHibernateValidator()){
				//valida com o hibernatevalidator
				service.validate(beanObject);
			}
			service.gravar(beanObject);
			String pageTitulo = form.getLabelPlural();
			String beanTitulo = form.getLabel();
			this.output.setValue("subtitulo", "Cadastro");
			this.output.setValue("titulo", pageTitulo);
			// The return link is contextPath + search URL + "?bean=<name>", so the message page
			// leads back to the same entity's search.
			this.output.setValue("url", this.input.getProperty("contextPath") + COMMON_CRUD_PESQUISAR_URL + "?bean=" + bean);
			this.output.setValue("mensagem", ConfigHelper.getProperty("info.saveOk",beanTitulo));
			return SUCCESS;
		}catch(ServiceValidationException e){
			this.addError(e.getMessage());
			return ERROR;
		}catch(ReadOnlyException e){
			// ReadOnlyException is rethrown as is; any other exception, except validation errors,
			// is wrapped in a RuntimeException.
			throw e;
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Walks the bean's JavaBeans properties and calls the setter of each one whose name is a key
	 * in the map. Keys that match no property, such as dotted "a.b" names, are skipped. Each
	 * matching property must have a setter, and a null value only fits a setter with an object
	 * parameter.
	 */
	private void populate(Object beanObject, HashMap<String, Object> properties) throws Exception{
		BeanInfo info = Introspector.getBeanInfo(beanObject.getClass());
		PropertyDescriptor[] pds = info.getPropertyDescriptors();
		for(PropertyDescriptor pd : pds){
			if(properties.containsKey(pd.getName())){
				pd.getWriteMethod().invoke(beanObject, properties.get(pd.getName()));
			}
		}
	}
	
	@Consequences(outputs = { @ConsequenceOutput(result = "success", page = "/common/show_message.jsp"),
			@ConsequenceOutput(result = "error", type = ConsequenceType.CHAIN, page="common/crud.pesquisar")})	
	public String excluir(){
		String bean = this.input.getString("bean");
		Long id = this.input.getLong("txt_id");
		try{
			Form form = CrudManager.getForm(bean);
			GenericService<Object> service = new GenericService<Object>(form.getBeanKlass());
			Object beanObject = service.buscarPorId(id);
			if(!this.formActionAllowed(AllowedFormActions.FormAction.DELETE, form, beanObject))
				return ERROR;
			service.excluir(beanObject);
			
			String pageTitulo = form.getLabelPlural();
			String beanTitulo = form.getLabel();
			this.output.setValue("subtitulo", "Exclusão");
			this.output.setValue("titulo", pageTitulo);
			this.output.setValue("url", this.input.getProperty("contextPath") + COMMON_CRUD_PESQUISAR_URL + "?bean=" + bean);
			this.output.setValue("mensagem", ConfigHelper.getProperty("info.deleteOk",beanTitulo));
			return SUCCESS;
		}catch(ServiceValidationException e){
			this.addError(e.getMessage());
			return ERROR;
		} catch(ReadOnlyException e){
			throw e;
		}catch (Exception e){
			throw new RuntimeException(e);
		}	
	}
	
	@SuppressWarnings("unchecked")
	public void prepareValidator(Validator val, String innerAction) {
		if(innerAction.equals("gravar")){
			String bean = this.input.getString("bean");
			this.input.setValue("bean", bean);
			val.add("bean", RequiredFieldRule.getInstance(), "Nome da Entidade não informada");
			//campos obrigatorios conforme a nulabilidade das colunas
			try {
				Form form = CrudManager.getForm(bean);
				for(FormElement element : form.getElements()){
					Field field = form.getBeanKlass().getDeclaredField(element.getAttribute());
					if (element instanceof FormField && 
							(field.isAnnotationPresent(Column.class) && !field.getAnnotation(Column.class).nullable()
							 || field.isAnnotationPresent(JoinColumn.class) && !field.getAnnotation(JoinColumn.class).nullable()) && 
							 !((FormField)element).isReadOnly()) {
						String labelValue = ((FormField)element).getLabel(); 
						val.add("txt_" + field.getName(), RequiredFieldRule.getInstance(), ConfigHelper.getProperty("error.required", new String[]{labelValue}));
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	
	/**
	 * Saves the user for later use. pesquisar and pesquisarAjax are open to any authenticated
	 * call. Every other inner action needs at least one of the form's groups in the user's group
	 * list, so a form with no groups denies them.
	 */
	@SuppressWarnings("unchecked") 
	public boolean authorize(String innerAction, Object user, List groups) {
		try {
			this.userLogin = (UserLoginWrapper) user;
			//verifica se eh pesquisar
			if(innerAction.equals("pesquisarAjax") || innerAction.equals("pesquisar")){
				return true;
			}
			Form form = CrudManager.getForm(this.input.getString("bean"));
			
			//verifica grupos
			for(String g : form.getGroups()){
				if(groups.indexOf(g) != -1){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Returns an id-to-title map as an Ajax response for the related entity type of the field
	 * named in "field". The query text comes from "q", "likeSearch" chooses the match mode, and an
	 * optional "filterJoinId" is passed through. Any exception adds the general error and returns
	 * an empty map.
	 */
	@SuppressWarnings("unchecked")
	public Consequence pesquisarAjax() {
		try {
			Form form = CrudManager.getForm(this.input.getString("bean"));
			FormElement formElement = form.getElementByAttribute(this.input.getString("field"));
			Field field = form.getBeanKlass().getDeclaredField(this.input.getString("field"));

			Object filterJoinId = null;
			
			if(this.input.getValue("filterJoinId") != null){
				filterJoinId = this.input.getValue("filterJoinId");
			}
			
			// LinkedHashMap keeps the filter's result order in the rendered response.
			Map<Long, String> map = new LinkedHashMap<Long, String>();
			
			boolean likeSearch = this.input.getBoolean("likeSearch");
			String valueToFilter = this.input.getString("q");
			
			Collection listBean = new CrudFilter(null, this.userLogin).executarFiltroAjax(field.getType(), (FormField)formElement, 
					valueToFilter, likeSearch, filterJoinId);
			for(Object o : listBean){
				Object title = CrudUtils.getPropertyFromBean(o, 
						((FiltrableField) ((FormField)formElement).getType()).getTitleProperty());
				// Enum titles are shown through their "descricao" property; other titles through
				// toString().
				if (!Enum.class.isAssignableFrom(title.getClass())) {
					map.put((Long)CrudUtils.getPropertyFromBean(o, "id"), title.toString());
				}else{
					map.put((Long)CrudUtils.getPropertyFromBean(o, "id"), (String)CrudUtils.getPropertyFromBean(title, "descricao"));
				}
			}
			
			this.output.setValue(AjaxConsequence.OBJECT,map);
			return new AjaxConsequence(new MapAjaxRenderer());
		} catch (Exception ex){
			this.addError(ConfigHelper.get().getString("error.general"));
			return new AjaxConsequence(new MapAjaxRenderer());
		}
	}
	
	/**
	 * Reads one field from the request into the map. The parameter name is prefix + field +
	 * suffix: "txt_nome" at top level, "Telefone_txt_numero_2" for sub-form row 2,
	 * "Endereco_txt_cidade" for an inline field. subFormKlass sets the class prefix and
	 * numberField the row suffix. inlineForm sets the declaring class and the "<attribute>." key
	 * prefix.
	 */
	private void fillProperties(Form form, FormElement element, HashMap<String, Object> properties, 
			Class subFormKlass,	Integer numberField, Object beanObjectBD, Form inlineForm) throws Exception{
		String prefix = "txt_";
		String sufix = "";
		String propertyPrefix = "";
		if (subFormKlass != null) {
			prefix = subFormKlass.getSimpleName() + "_txt_";
		}
		if (numberField != null) {
			sufix = "_" + numberField.toString();
		}
		if(inlineForm != null){
			//inlineform: procura propriedade inline
			for(FormElement el : form.getElements()){
				// Finds which attribute of the top form holds the inline class; if several match,
				// the last one wins.
				if(el instanceof InlineForm && form.getBeanKlass().getDeclaredField(el.getAttribute()).getType().equals(inlineForm.getBeanKlass())){
					propertyPrefix = el.getAttribute() + ".";
				}
			}
		}
		FormField formField = null;
		if (element instanceof FormField) {
			formField = (FormField) element;
		}
		Field field = (inlineForm == null ? form : inlineForm).getBeanKlass().getDeclaredField(element.getAttribute());
		//verifica o tipo
		if (field.getType().equals(String.class)) {
			String value = this.input.getString(prefix + field.getName()	+ sufix);
			properties.put(propertyPrefix + field.getName(), value);
		} else if (field.getType().equals(Date.class) && field.getAnnotation(Temporal.class).value().equals(TemporalType.DATE)) {
			properties.put(propertyPrefix + field.getName(), this.input.getDate(prefix + field.getName() + sufix, "dd/MM/yyyy"));
		} else if (field.getType().equals(Date.class) && field.getAnnotation(Temporal.class).value().equals(TemporalType.TIMESTAMP)) {
			// TIMESTAMP joins the date parameter with "<name>_time<suffix>", which defaults to
			// 00:00 when empty. For example, "05/03/2021" and "14:30" parse as "05/03/2021 14:30".
			String timeValue = "00:00";
			if (!this.input.getString(prefix + field.getName() + "_time" + sufix).equals("")) {
				timeValue = this.input.getString(prefix + field.getName() + "_time" + sufix);
			}
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			properties.put(propertyPrefix + field.getName(), format.parse(this.input.getString(prefix + field.getName() + sufix) + " " + timeValue));
		} else if (field.getType().equals(Long.class)) {
			// Long is always stored. Integer, Boolean and enum add a key only for a non-empty
			// parameter, so populate leaves those properties unchanged otherwise.
			properties.put(propertyPrefix + field.getName(), this.input.getLong(prefix + field.getName() + sufix));
		} else if (field.getType().equals(Integer.class)
				&& !this.input.getString(prefix + field.getName()
						+ sufix).equals("")) {				
			properties.put(propertyPrefix + field.getName(), this.input.getInt(prefix + field.getName() + sufix));
		} else if (field.getType().equals(Boolean.class)
				&& !this.input.getString(prefix + field.getName()
						+ sufix).equals("")) {
			properties.put(propertyPrefix + field.getName(), this.input.getBoolean(prefix + field.getName() + sufix));
		} else if (field.getType().isEnum() && this.input.getValue(prefix + field.getName() + sufix) != null
				&& !this.input.getString(prefix + field.getName() + sufix).equals("")) {
			// The enum constant is resolved by name through the static valueOf method.
			Object enumValue = field.getType().getMethod("valueOf",String.class).invoke(field.getType(), this.input.getString(prefix + field.getName() + sufix));
			properties.put(propertyPrefix + field.getName(), enumValue);
		} else if (field.getType().equals(Double.class)) {
			// Double, Float and BigDecimal parsing goes to CrudUtils, which receives the form
			// field and the Field.
			properties.put(propertyPrefix + field.getName(), CrudUtils.parseDouble(formField, field,
							this.input.getString(prefix + field.getName()	+ sufix)));
		} else if (field.getType().equals(Float.class)) {
				properties.put(propertyPrefix + field.getName(), CrudUtils.parseFloat(formField, field,
						this.input.getString(prefix + field.getName()	+ sufix)));						
		} else if (field.getType().equals(BigDecimal.class)) {
			properties.put(propertyPrefix + field.getName(), CrudUtils.parseBigDecimal(formField, field,
					this.input.getString(prefix + field.getName() + sufix)));						
		} else if((formField.getType() instanceof Select || formField.getType() instanceof SearchPopup)){
			GenericService<Object> service = new GenericService<Object>(field.getType());
			Object beanRelacionado = service.buscarPorId(this.input.getLong(prefix + field.getName()	+ sufix));
			properties.put(propertyPrefix + field.getName(), beanRelacionado);
		}
	}
	
	/**
	 * A form may name a permission class. A new instance is created on every call, so it needs a
	 * no-argument constructor, and it decides using the action, the bean and the user. A refusal
	 * adds a "Ação não permitida" error naming the action and the entity. A form with no such
	 * class allows everything.
	 */
	private boolean formActionAllowed(AllowedFormActions.FormAction action, Form form, Object bean) throws Exception{
		if(form.getAllowedFormActions() != null){
			boolean allowed = form.getAllowedFormActions().newInstance().isAllowed(action, bean, this.userLogin);
			if(!allowed){
				String beanTitulo = form.getLabel();
				this.addError("Ação não permitida: " + action.getDescricao() + " " + beanTitulo);
			}
			return allowed;
		}
		return true;
	}	
}
