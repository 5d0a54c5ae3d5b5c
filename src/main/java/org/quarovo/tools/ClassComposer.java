package org.quarovo.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

class ClassComposer {
	
	private boolean isInterface;	
	public boolean isInterface() {
		return isInterface;
	}

	public void setInterface(boolean isInterface) {
		this.isInterface = isInterface;
	}
	//dichiarazione del tipo che estende
	private String extendsString;
	public String getExtendsString() {
		return extendsString;
	}

	public void setExtendsString(String extendsString) {
		this.extendsString = extendsString;
	}

	//dichiarazione di tutte le interface che vengono implementate
	private String implementsString;
	public String getImplementsString() {
		return implementsString;
	}

	public void setImplementsString(String implementsString) {
		this.implementsString = implementsString;
	}

	//modificatore di accesso alla classe
	private String modifier;
	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
	
	//variabili di classe: attenzione: questi terminano con ; ma non hanno i doc strings
	private List<FieldComposer> fieldVars = new ArrayList<FieldComposer>();
	public List<FieldComposer> getFieldVars() {
		return fieldVars;
	}

	public void setFieldVars(List<FieldComposer> fieldVars) {
		this.fieldVars = fieldVars;
	}

	//nome della classe e del package
	private String className;
	private String packageName;
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	//imports della classe
	private List<String> imports = new ArrayList<String>();
	
	
	public List<String> getImports() {
		return imports;
	}

	public void setImports(List<String> imports) {
		this.imports = imports;
	}

	//liste dei metodi della classe
	private List<MethodComposer> methods = new ArrayList<MethodComposer>();
	
	public List<MethodComposer> getMethods() {
		return methods;
	}

	public void setMethods(List<MethodComposer> methods) {
		this.methods = methods;
	}

	//annotations della classe
	private List<String> annotations = new ArrayList<String>();
	private List<String> documentationStrings = new ArrayList<String>();
	

	public List<String> getDocStrings() {
		return documentationStrings;
	}

	public void addDocString(String s) {
		String[] parts=s.split("\\n");
		for (String part:parts)
			documentationStrings.add(part);
	}

	public void addAnnotation(String anno) {
		this.annotations.add(anno);
	}

	public List<String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(List<String> annotations) {
		this.annotations = annotations;
	}
	
	//aggiungi un import
	public void addImport(String importName) {
		imports.add(importName);
	}

	//aggiungi un campo, con annotations annesse
	public void addField(String field,List<String> annotations) {
		FieldComposer flx =new FieldComposer();
		flx.setField_declaration(field);
		flx.setAnnotations(annotations);
		fieldVars.add(flx);

	}

	//aggiungi un metodo, con codice sorgente e annotations annesse
	public void addMethod(String signature, List<String> code, List<String> annotations) {
		MethodComposer mthx = new MethodComposer();
		mthx.setMethod_signature(signature);
		mthx.setCode(code);
		mthx.setAnnotations(annotations);
		methods.add(mthx);
	}
	
	public void addMethod(MethodComposer methodComposer){
		methods.add(methodComposer);
	}
	
	public void addField(FieldComposer fieldComposer){
		fieldVars.add(fieldComposer);
	}	

	/***
	 * @param rootDestFolder: la classe viene scritta correttamente nella cartella corretta, dentro al
	 * package specificato, a partire dalla root destination folder
	 * Attenzione viene anche controllato se esiste il file: nel qual caso viene sovrascritto senza 
	 * tanti complimenti
	 * @throws Exception se una cartella del package esiste come file regolare
	 */
	
	public void writeOut(String rootDestFolder) throws Exception{
		StringBuffer sbuff = new StringBuffer();
		String indentacc="";
		//inizio classe: prima il package, poi gli import, e poi il resto
		//package
		if (packageName!=null)
			addLine(sbuff, "package "+packageName);
		addLine(sbuff, null);
		//imports
		for (String imp:imports)
			addLine(sbuff, "import "+imp);
		addLine(sbuff, null);	
		//partenza: doc strings, annotations, intestazione
		transformDocStrings(sbuff, documentationStrings, indentacc);
		for (String ann:annotations)
			addLine(sbuff, ann);
		addLine(sbuff,modifier + (isInterface ? " interface ": " class ")+ className + ((extendsString!=null && !extendsString.trim().equals(""))? " extends "+extendsString:"")+ " " 
				+ ((implementsString!=null && !implementsString.trim().equals(""))? " implements "+implementsString:"")+"{");
		addLine(sbuff, null);
		addLine(sbuff, null);
		indentacc="\t";
		for (FieldComposer field: fieldVars){
			for (String anno : field.getAnnotations() )
				addLine(sbuff, anno, indentacc);
			addLine(sbuff, field.getField_declaration(), indentacc);
			addLine(sbuff, null);	
		}
		addLine(sbuff, null);addLine(sbuff, null);
		for (MethodComposer method:methods){
			indentacc="\t";
			transformDocStrings(sbuff, method.getDocStrings(), indentacc);
			for (String anno : method.getAnnotations() )
				addLine(sbuff, anno, indentacc);
			if (isInterface)
				addLine(sbuff, method.getMethod_signature() + ";", indentacc);
			else{
				addLine(sbuff, method.getMethod_signature()+"{", indentacc);
				indentacc="\t\t";
				for (String codeline: method.getCode()){
					addLine(sbuff, codeline,indentacc);
				}
				indentacc="\t";
				addLine(sbuff, "}", indentacc);
				addLine(sbuff, " ", indentacc);
			}
		}
		addLine(sbuff, "}");
		//ora scrivo il file dove e come mi serve
		String path = null;
		File baseFolder = new File(rootDestFolder+"/");
		baseFolder.mkdirs();
		if (packageName!=null && !packageName.trim().equals("")){
			String[] pkgs = packageName.split("\\.");
			String accumulator="";
			for (String pkg: pkgs ){
				accumulator=accumulator + "/"+pkg;
				File f = new File(rootDestFolder+"/"+accumulator);
				checkInsideFolder(baseFolder, f);
				if (!f.exists() || !f.isDirectory()){
					if (!f.exists())
						f.mkdir();
					else if (!f.isDirectory())
						throw new Exception("File "+f.getAbsolutePath()+" exists and is a regular file");
				}

			}
			path=rootDestFolder+"/"+accumulator+"/";
		}
		else
			path=rootDestFolder+"/";
		
		File file = new File(path+className+".java");
		checkInsideFolder(baseFolder, file);
		if (file.exists())
			file.delete();
		
		FileOutputStream fout = new FileOutputStream(file);
		fout.write(sbuff.toString().getBytes("UTF-8"));
		fout.close();
	}
	
	//verifica che il file resti dentro la cartella di destinazione
	private static void checkInsideFolder(File base, File f) throws Exception{
		String basePath = base.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String target = f.getCanonicalPath();
		if (!target.equals(basePath) && !target.startsWith(prefix))
			throw new Exception("File "+f.getAbsolutePath()+" is outside of "+basePath);
	}

	//aggiungi una riga ad un buffer
	private void addLine(StringBuffer sbuff, String line){
		addLine(sbuff,line,"");
	}
	
	//aggiungi una riga ad un buffer con indentazione in testa
	private void addLine(StringBuffer buff, String line,String indent){
		if (line==null || line.trim().equals(""))	//riga vuota: go ahead
			buff.append(indent+"\n");
		else if (line.trim().startsWith("/*") || line.trim().startsWith("*") || line.trim().startsWith("@") || 
				line.trim().endsWith("{") || line.trim().endsWith("}") || line.trim().endsWith(";"))	//riga commentata: go ahead
			buff.append(indent+line+"\n");
		else	//ok alla fine ci metto il punto e virgola ed il gioco e' fatto: if bruto e sporco ma dovrebbe andare
			buff.append(indent+line+";\n");
	}

	//fornisce il nome completamente qualificato da usare per gli import e per tutto il resto
	public String getFullName(){
		if (packageName==null)
			return className;
		return packageName+"."+className;
	}

	private void transformDocStrings(StringBuffer aBuff,List<String> docstr,String indent){
		if (docstr.size()>0){
			addLine(aBuff,"/**",indent);
			for (String s : docstr){
					addLine(aBuff," * "+s, indent);
			}
			addLine(aBuff," */", indent);
		}
	}
	
}
