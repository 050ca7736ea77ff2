package ch.veltavan.eclipse.util.jdt;

import ch.veltavan.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Some utility methods to work with Java elements of Eclipse JDT <=> Java API Reflection
 *
 */
public class EclipseJavaElementUtil {

  private static final Logger LOGGER = Logger.getClassLogger(EclipseJavaElementUtil.class);
    
  /**
   * Get the jdt method that represents this java constructor.
   * 
   * @param javaProject
   * @param javaConstructor
   * @return the found jdt method; {@code null} else
   */
  public static IMethod getJdtMethod(IJavaProject javaProject, Constructor<?> javaConstructor) {
    if(javaConstructor == null || javaProject == null) {
      return null;
    }
    
    Class<?> declaringMethodClass = javaConstructor.getDeclaringClass();
    String typeName = declaringMethodClass.getCanonicalName();
    try {
      // Constructor.getName() gives the binary class name (Outer$Inner for a member class), while JDT
      // names a constructor by the simple type name of its class.
      String javaMethodName = declaringMethodClass.getSimpleName();
      Class<?>[] javaParameterTypes = javaConstructor.getParameterTypes();
      return getJdtMethod(typeName, javaMethodName, javaParameterTypes, javaProject);
    }
    catch(JavaModelException ex) {
      // Lookup failures are only logged, so callers see the same null as for "not found".
      LOGGER.error("Could not find type with name: " + typeName + " in project: " + javaProject, ex);
      return null;
    }
  }
  
  /**
   * Get the jdt method that represents this java method.
   * 
   * @param javaProject
   * @param javaMethod
   * @return the found jdt method; {@code null} else
   */
  public static IMethod getJdtMethod(IJavaProject javaProject, Method javaMethod) {
    if(javaMethod == null || javaProject == null) {
      return null;
    }
    
    Class<?> declaringMethodClass = javaMethod.getDeclaringClass();
    String typeName = declaringMethodClass.getCanonicalName();
    try {
      String javaMethodName = Signature.getSimpleName(javaMethod.getName());
      Class<?>[] javaParameterTypes = javaMethod.getParameterTypes();
      return getJdtMethod(typeName, javaMethodName, javaParameterTypes, javaProject);
    }
    catch(JavaModelException ex) {
      LOGGER.error("Could not find type with name: " + typeName + " in project: " + javaProject, ex);
      return null;
    }
  }
  
  /**
   * Computes the matching JDT method that represents the corresponding Java method.
   * 
   * @param ownerTypeName Java method owner type name
   * @param javaMethodName Java method name
   * @param javaParameterTypes Java parameters types
   * @param javaProject Java project
   * @return the found jdt method; {@code null} else
   */
  private static IMethod getJdtMethod(String ownerTypeName, String javaMethodName, Class<?>[] javaParameterTypes, IJavaProject javaProject) throws JavaModelException {
    IType jdtType = javaProject.findType(ownerTypeName);
    if(jdtType == null) {
      return null;
    }
    
    List<IMethod> jdtMethods = new ArrayList<>();
    for (IMethod jdtMethod : jdtType.getMethods()) {
      if(hasSameName(jdtMethod, javaMethodName)) {
        if(hasSameNumberOfArguments(jdtMethod, javaParameterTypes)) {
          jdtMethods.add(jdtMethod);
        }
      }
    }
    if(jdtMethods.size() == 0) {
      return null;
    }
    // A single candidate with a matching name and parameter count is returned without comparing
    // the parameter types.
    if(jdtMethods.size() == 1) {
      return jdtMethods.get(0);
    }
    for (IMethod jdtMethod : jdtMethods) {
      if(hasSameSignature(jdtMethod, javaParameterTypes)) {
        return jdtMethod;
      }
    }
    // Several overloads match by count, but none matches by parameter type.
    return null;
  }
  
  private static boolean hasSameName(IMethod jdtMethod, String javaMethodName) {
    return javaMethodName.equals(jdtMethod.getElementName());
  }
  
  private static boolean hasSameNumberOfArguments(IMethod jdtMethod, Class<?>[] javaParameterTypes) {
    if(jdtMethod.getNumberOfParameters() == javaParameterTypes.length) {
      return true;
    }
    return false;
  }
  
  private static boolean hasSameSignature(IMethod jdtMethod, Class<?>[] javaParameterTypes) throws JavaModelException {
    for (int pos = 0; pos < javaParameterTypes.length; pos++) {
      // The count filter guarantees both arrays have the same length here.
      if(!hasSameType(jdtMethod.getParameters()[pos], javaParameterTypes[pos])) {
        return false;
      }
    }
    return true;
  }
  
  private static boolean hasSameType(ILocalVariable jdtParameter, Class<?> javaParameterType) throws JavaModelException {
    // Java Reflection way, with the '$' of a member class's binary name turned into the dot of JDT names:
    String javaRawTypeName = javaParameterType.getName().replace('$', '.');
    
    // JDT way:
    String jdtTypeSignature = jdtParameter.getTypeSignature(); // with generics info
    String jdtRawTypeSignature = Signature.getTypeErasure(jdtTypeSignature); // type erasure without generics
    int jdtArrayCount = Signature.getArrayCount(jdtRawTypeSignature);
    // Class.getName() of an array is already in signature form, e.g. "[Ljava.lang.String;" or
    // "[I", so JDT can count its brackets. Non-array names count as 0.
    int javaArrayCount = Signature.getArrayCount(javaRawTypeName);
    if(javaArrayCount>0) {
      if(jdtArrayCount != javaArrayCount) {
        return false;
      }
      // check type name for arrays
      jdtRawTypeSignature = Signature.getElementType(jdtRawTypeSignature);
      // Turns the array's element into the same dotted form that Signature.toString yields for the
      // JDT side, e.g. "[I" -> "int".
      javaRawTypeName = Signature.toString(Signature.getElementType(javaRawTypeName));
    }
    // Generic and source-only parameters carry no usable class name yet. Type variables ('T') and
    // unresolved source references ('Q') must be turned into a concrete type before the names are
    // compared.
    if(isTypeVariable(jdtRawTypeSignature) || isUnresolved(jdtRawTypeSignature)) {
      jdtRawTypeSignature = resolveTypeParameter(jdtParameter.getDeclaringMember(), jdtRawTypeSignature);
    }
    String jdtRawTypeName = resolveTypeName(jdtParameter, jdtRawTypeSignature);
    
    // compare java and jdt
    return Objects.equals(javaRawTypeName, jdtRawTypeName);
  }
  
  private static boolean isTypeVariable(String jdtRawTypeSignature) {
    if(jdtRawTypeSignature.charAt(0) == Signature.C_TYPE_VARIABLE) {
      return true;
    }
    return false;
  }
  
  private static boolean isUnresolved(String jdtRawTypeSignature) {
    if(jdtRawTypeSignature.charAt(0) == Signature.C_UNRESOLVED) {
      return true;
    }
    return false;
  }
  
  private static String resolveTypeParameter(IMember resolveFrom, String jdtRawTypeSignature) throws JavaModelException {
    String typeParameterName = Signature.toString(jdtRawTypeSignature);
    ITypeParameter typeParameter = findTypeParameter(resolveFrom, typeParameterName);
    if(typeParameter != null) {
      String[] bounds = typeParameter.getBoundsSignatures();
      if(ArrayUtils.isEmpty(bounds)) {
        // By default Java generics are <T extends Object>
        return "Ljava.lang.Object;"; // similar to JDT signature
      }
      // Taking type of first bounded type, e.g. Object for <T extends Object & Serializable>
      String boundedType = bounds[0];
      String rawType = Signature.getTypeErasure(boundedType);
      // A bound can itself be a type variable, e.g. <U, T extends U>, so resolving continues from
      // the scope that declares that parameter.
      return resolveTypeParameter(typeParameter.getDeclaringMember(), rawType);
    }
    return jdtRawTypeSignature;
  }
  
  private static ITypeParameter findTypeParameter(IMember resolveFrom, String typeParameterName) {
    if(resolveFrom == null) {
      return null;
    }
    if(resolveFrom instanceof IMethod) {
      IMethod jdtMethod = (IMethod)resolveFrom;
      ITypeParameter typeParameter = jdtMethod.getTypeParameter(typeParameterName);
      if(typeParameter.exists()) {
        return typeParameter;
      }
      // Type parameters are looked up from the innermost scope outward: the method, then its type,
      // then the enclosing types. The search ends with null past the top-level type.
      return findTypeParameter(jdtMethod.getDeclaringType(), typeParameterName);
    }
    IType type = (IType)resolveFrom;
    ITypeParameter typeParameter = type.getTypeParameter(typeParameterName);
    if(typeParameter.exists()) {
      return typeParameter;
    }
    return findTypeParameter(type.getDeclaringType(), typeParameterName);
  }
  
  private static String resolveTypeName(IJavaElement javaElement, String rawTypeSignature) throws JavaModelException {
    String rawTypeName = Signature.toString(rawTypeSignature);
    if(isUnresolved(rawTypeSignature)) {
      // resolveType returns {package, type name} candidates and only the first one is used. For
      // example, "List" -> {"java.util", "List"} -> "java.util.List". A type in the default
      // package has an empty package part.
      String[][] result = getParentTypeOf(javaElement).resolveType(rawTypeName);
      if(!ArrayUtils.isEmpty(result)) {
        if(StringUtils.isEmpty(result[0][0])) {
          return result[0][1];
        }
        return result[0][0] + "." + result[0][1];
      }
    }
    return rawTypeName;
  }
  
  /**
   * Climbs from a parameter through its method to the first enclosing type, which is the scope
   * used to resolve simple names.
   */
  private static IType getParentTypeOf(IJavaElement javaElement) {
    if(javaElement instanceof IType) {
      return (IType)javaElement;
    }
    return getParentTypeOf(javaElement.getParent());
  }
}
