/*
 * Reads a remote service's description through a YaJeClient and generates Java sources from it.
 * Each data type becomes a model class with fields and getters and setters. Each namespace becomes
 * an interface of operation methods. A single stub class extends YaJeClient, implements every one
 * of those interfaces and forwards each method call to the remote side. All classes are built in
 * memory as ClassComposers and are written to disk only at the end of produceYaJeStub.
 */
package org.quarovo.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quarovo.lib.dd.JSONRPC_SystemDescribeStruct;
import org.quarovo.lib.dd.YaJe_DataDefinition;
import org.quarovo.lib.dd.YaJe_DataType;
import org.quarovo.lib.dd.YaJe_Field;
import org.quarovo.lib.dd.YaJe_Operation;
import org.quarovo.lib.dd.YaJe_YJDDL;
import org.quarovo.lib.net.RPCEndpoint;
import org.quarovo.lib.net.YaJeClient;

public class StubGenerator {

	
	/**
	 * Used both to read the service metadata and to turn each field's type into a Java type name;
	 * its endpoint URI is also written into the stub.
	 */
	private YaJeClient client;
	
	/*
	 * riempiamo il client al volo
	 */
	public StubGenerator(RPCEndpoint re) throws Exception{
		// No username or password is given to the client.
		client = new YaJeClient(re.getUri(), null, null);
	}
	
	public StubGenerator(String uri) throws Exception{
		client = new YaJeClient(uri, null, null);
	}
	
	public StubGenerator(String uri,String username, String password) throws Exception{
		client = new YaJeClient(uri,username, password);
	}
	
	/*
	 * produco la stub yaje (interfacce, models e client stub) e la scrivo nella cartella di destinazione
	 */
	
	public void produceYaJeStub(String destinationFolder,String stubPkg) throws Exception{
		// The description supplies the stub's name, the YJDDL supplies the data types for the
		// models, and the namespace list supplies the interfaces.
		JSONRPC_SystemDescribeStruct describe = client.getSystemDescribe();
		YaJe_YJDDL yjddl = client.getCurrentYJDDL();
		List<String> namespaces = client.getAllNamespaces();
		List<ClassComposer> interfaces = new ArrayList<ClassComposer>();
		List<ClassComposer> models = new ArrayList<ClassComposer>();
		List<String> defaultImports = new ArrayList<String>();
		defaultImports.add("java.util.List");
		defaultImports.add("java.util.ArrayList");
		defaultImports.add("org.quarovo.lib.dd.annotations.*");
		//mappa usata per calcolare gli import
		Map<String,String> clientStubImports = new HashMap<String, String>();
		//datatypes object not primitives and not lists
		List<YaJe_DataType> datatypes = yjddl.getDatatypes();
		// A comma-separated list of the full names of the generated interfaces, which becomes the
		// stub's implements clause, for example "a.Calc,b.Store".
		String stubImplementsString = "";
		//creiamo lo stub necessario per invocare i metodi
		ClassComposer clientStub = new ClassComposer();
		// For a service named "Calc", the stub is CalcYaJeStub, placed in stubPkg.
		clientStub.setClassName(describe.getName()+"YaJeStub");
		clientStub.setPackageName(stubPkg);
		clientStub.setModifier("public");
		//default constructor with URI only 
		MethodComposer clientStubConstructor = new MethodComposer();
		clientStubConstructor.setMethod_signature("public "+clientStub.getClassName()+"(String uri) throws Exception");
		// The rows need no semicolon; ClassComposer adds it when writing.
		clientStubConstructor.addCodeRow("super(uri,null,null)");
		//default constructor with URI, username and password 
		MethodComposer clientStubConstructor5 = new MethodComposer();
		clientStubConstructor5.setMethod_signature("public "+clientStub.getClassName()+"(String uri,String username, String password) throws Exception");
		clientStubConstructor5.addCodeRow("super(uri,username,password)");
		//default constructor without any parameter
		MethodComposer clientStubConstructor2 = new MethodComposer();
		clientStubConstructor2.setMethod_signature("public "+clientStub.getClassName()+"() throws Exception");
		// The URI of the endpoint this generator reads is written into the source as a string
		// literal, so the no-argument constructor targets the service the stub was generated from.
		clientStubConstructor2.addCodeRow("super(\""+client.getRemoteEndpoint().getUri()+"\",null,null)");
		//now there's also one constructor with threadsafety
		MethodComposer clientStubConstructor3 = new MethodComposer();
		clientStubConstructor3.setMethod_signature("public "+clientStub.getClassName()+"(String uri,boolean threadsafe) throws Exception");
		// The threadsafe constructors call the four-argument super constructor, and the others
		// call the three-argument one.
		clientStubConstructor3.addCodeRow("super(uri,threadsafe,null,null)");
		//constructor with threadsafety, username and password
		MethodComposer clientStubConstructor6 = new MethodComposer();
		clientStubConstructor6.setMethod_signature("public "+clientStub.getClassName()+"(String uri,boolean threadsafe,String username, String password) throws Exception");
		clientStubConstructor6.addCodeRow("super(uri,threadsafe,username,password)");
		//default constructor without any parameter but threadsafe
		MethodComposer clientStubConstructor4 = new MethodComposer();
		clientStubConstructor4.setMethod_signature("public "+clientStub.getClassName()+"(boolean threadsafe) throws Exception");
		clientStubConstructor4.addCodeRow("super(\""+client.getRemoteEndpoint().getUri()+"\",threadsafe,null,null)");
		//add constructors to stub
		clientStub.addMethod(clientStubConstructor);
		clientStub.addMethod(clientStubConstructor2);
		clientStub.addMethod(clientStubConstructor3);
		clientStub.addMethod(clientStubConstructor4);
		clientStub.addMethod(clientStubConstructor5);
		clientStub.addMethod(clientStubConstructor6);
		//andiamo a lavorare sulla creazione dei models
		for (YaJe_DataType dtype : datatypes){ 
			// Holds the import names for this model; only the keys are used, as a set that drops
			// duplicate types.
			Map<String,String> importmap = new HashMap<String, String>();
			ClassComposer aModel = new ClassComposer();
			aModel.addAnnotation("@DataType");
			aModel.setClassName(dtype.getDataTypeName());
			aModel.setPackageName(dtype.getNamespace());
			aModel.setModifier("public");
			if (dtype.get_docstring()!=null && !dtype.get_docstring().trim().equals(""))
				aModel.addDocString(dtype.get_docstring());
			//imports by default
			for (String imp: defaultImports)
				aModel.addImport(imp);
			//andando avanti i campi
			for (YaJe_Field campo : dtype.get_fields()){
				String translation = client.getTypeStringTranslation(campo);
				// Only non-primitive types are imported; for arrays, the element type is imported
				// before it is wrapped in List.
				if (!campo.isPrimitiveType())
					importmap.put(translation, translation);
				if (campo.isArray()){
					// For example, element type "a.Point" becomes "List<a.Point> ", and this text
					// is used for the field, the getter return type and the setter parameter.
					translation="List<"+translation+"> ";
				}
				FieldComposer xfield = new FieldComposer();
				xfield.setField_declaration("private "+translation+ " "+campo.getName());
				xfield.addAnnotation("@Field");
				aModel.addField(xfield);
				//ora creiamo i metodi getter/setter
				MethodComposer getter = new MethodComposer();
				MethodComposer setter = new MethodComposer();
				getter.setMethod_signature("public "+translation+ " "+YaJe_DataDefinition.getterFromPropertyName(campo.getName())+ "()");
				getter.addCodeRow("return this."+ campo.getName());
				setter.setMethod_signature("public void "+YaJe_DataDefinition.setterFromPropertyName(campo.getName())+ "("+translation+" "+campo.getName()+")");
				setter.addCodeRow("this."+ campo.getName()+"="+campo.getName());
				// Doc lines are added only when the field has a non-blank docstring; the @return
				// and @param tags follow it as separate lines.
				if (campo.get_docstring()!=null && !campo.get_docstring().trim().equals("")){
					getter.addDocString(campo.get_docstring());
					getter.addDocString("@return "+campo.getName());
					setter.addDocString(campo.get_docstring());
					setter.addDocString("@param "+campo.getName());
					}
				aModel.addMethod(getter);
				aModel.addMethod(setter);
			}
			//ora serve l'import map del model in questione
			for (String imp: importmap.keySet()){
				// Types whose names start with the model's own package name are not imported.
				if (imp!=null && !imp.startsWith(aModel.getPackageName()))
				aModel.addImport(imp);
			}
			models.add(aModel);
		}
		//creiamo la lista di classi di interfacce: una per ogni namespace
		for (String namesp: namespaces){
			Map<String,String> importmap = new HashMap<String, String>();
			List<YaJe_Operation> opsname = client.getOperationsByNamespace(namesp);
			////determinazione dei metodi operation e notification per ogni namespace e la classe
			ClassComposer newClass = new ClassComposer();
			// The interface name and the package are both taken from the namespace string; with no
			// interface name, the default name is used and the interface has no package.
			String interfaceName = YaJe_Operation.deduceInterfaceForString(namesp);
			String packageName = YaJe_Operation.deducePackageForString(namesp);
			if (interfaceName==null){
				interfaceName=describe.getName()+"DefaultNamespace";
				packageName=null;
			}
			newClass.setClassName(interfaceName);
			newClass.setPackageName(packageName);
			newClass.setModifier("public");
			clientStubImports.put(namesp,namesp);
			newClass.addAnnotation("@YaJeService");	//class annotation!
			// In interface mode, writeOut emits "interface" and writes each method as its
			// signature followed by ";" with no body.
			newClass.setInterface(true);
			//aggiungo gli import
			for (String imp: defaultImports)
				newClass.addImport(imp);
			//mi preparo ad aggiungere  la lista delle interfacce al calessino
			if (!stubImplementsString.equals(""))
				stubImplementsString=stubImplementsString+",";
			stubImplementsString=stubImplementsString+ newClass.getFullName();
			
			for (YaJe_Operation singleop : opsname){
				// The name sent on each call is the namespace and the operation name joined by a
				// dot, such as "math.add", or just the operation name when there is no namespace.
				String operationfullname = ((singleop.get_namespace()!=null && !singleop.get_namespace().equals(""))? singleop.get_namespace()+".":"")+singleop.get_operationName();
				MethodComposer mth = new MethodComposer();
				//solo se esiste
				if (singleop.get_docstring()!=null && !singleop.get_docstring().trim().equals(""))
					mth.addDocString(singleop.get_docstring());
				List<String> coderows = new ArrayList<String>();
				List<YaJe_Field> flds = singleop.getParams();
				YaJe_Field returnparam = singleop.get_returnParam();
				String fieldAcc="";
				// This is the argument text passed to the invoke call; for operations with no
				// parameters it is the literal "null", and no list is declared.
				String paramvar= "parameters";
				if (flds!=null && flds.size()>0){
					coderows.add("List<Object> parameters = new ArrayList<Object>()");
					for (YaJe_Field param: flds){
						if (!fieldAcc.equals(""))
							fieldAcc=fieldAcc+",";
						String translation = client.getTypeStringTranslation(param);
						if (!param.isPrimitiveType()){
							// Parameter types are imported both into this interface and into the
							// stub, since both use the same signature.
							importmap.put(translation, translation);
							clientStubImports.put(translation,translation);
						}
						if (param.isArray())
							fieldAcc=fieldAcc+"List<"+translation+"> ";
						else
							fieldAcc=fieldAcc+translation+ " ";
						fieldAcc = fieldAcc+param.getName();
						coderows.add("parameters.add("+param.getName()+")");
						String usdc = param.get_docstring();
						mth.addDocString("@param "+param.getName()+((usdc!=null && !usdc.trim().equals(""))? " "+usdc.trim():""));
					}
				}else
					paramvar="null";
				String rettype = "";
				// An operation with a typed return parameter becomes a request, whose result is
				// cast from invokeOperation; any other operation becomes a void notification
				// through invokeNotification.
				if (returnparam!=null && returnparam.getType()!=null){
					String translation = client.getTypeStringTranslation(returnparam);
					if (!returnparam.isPrimitiveType()){
						importmap.put(translation, translation);
						clientStubImports.put(translation,translation);
					}						
					if (returnparam.isArray())
						rettype="List<"+translation+">";
					else
						rettype = translation;
					// For example, it produces return
					// (List<a.Point>)this.invokeOperation("math.add",parameters).
					coderows.add("return ("+rettype+")this.invokeOperation(\""+operationfullname+"\","+paramvar+")");
					String usdx = returnparam.get_docstring();
					mth.addDocString("@return "+((usdx!=null && !usdx.trim().equals(""))? " "+usdx.trim():""));
				}
				else{
					rettype="void";
					coderows.add("this.invokeNotification(\""+operationfullname+"\","+paramvar+")");
				}
				// The signature is identical for the interface method and the stub method, so the
				// stub satisfies the interface.
				mth.setMethod_signature("public "+rettype+" " +singleop.getOperationName()+"("+fieldAcc+") throws Exception");
				mth.addAnnotation("@Operation");
				newClass.addMethod(mth);
				//quest'altro è il corrispondente metodo implementato nello stub client
				MethodComposer mth2 = new MethodComposer();
				// The stub copy takes the signature and the code rows but no annotations or doc
				// lines; the stub is not an interface, so its body is written.
				mth2.setMethod_signature(mth.getMethod_signature());
				mth2.setCode(coderows);
				clientStub.addMethod(mth2);
			}
			for (String imp: importmap.keySet()){
				// The null check covers the default-namespace interface, which has no package.
				if (imp!=null && (newClass.getPackageName()==null || !imp.startsWith(newClass.getPackageName())))
					newClass.addImport(imp);
			}
			interfaces.add(newClass);
		}
		//andiamo a completare lo stub client
		clientStub.setImplementsString(stubImplementsString);
		// The stub extends YaJeClient, which provides the constructors called through the super
		// rows and the invoke methods called by the generated bodies.
		clientStub.setExtendsString(YaJeClient.class.getCanonicalName());
		for (String imp: clientStubImports.keySet()){
			if (imp!=null && !imp.startsWith(clientStub.getPackageName()))
				clientStub.addImport(imp);
		}
		// The default imports are added after the specific ones, so they appear last in the stub's
		// import list.
		for (String imp: defaultImports)
				clientStub.addImport(imp);
		//ora ho finito con le classi e le devo scrivere
		List<ClassComposer> mergedList= new ArrayList<ClassComposer>();
		mergedList.addAll(interfaces);
		mergedList.addAll(models);
		mergedList.add(clientStub);
		// Interfaces are written first, then models, then the stub; writeOut overwrites existing
		// files, and an exception stops the remaining classes from being written.
		for (ClassComposer towrite : mergedList){
			towrite.writeOut(destinationFolder);
		}		
	}
	
	
	public void produceJSONRPCStub(String destinationFolder,String stubPkg){
		
	}
	
	

}
