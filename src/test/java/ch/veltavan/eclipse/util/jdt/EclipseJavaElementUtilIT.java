/*
 * Checks that EclipseJavaElementUtil maps reflected constructors and methods onto the JDT methods
 * of a Java project. This includes overloads whose parameters are arrays, generic types, a method
 * type variable and a class type variable. Sample is compiled with the test and also written as
 * source into the project, so the same members exist on both sides. Parameter types are compared
 * in JDT's signature form for unresolved source names.
 */
package ch.veltavan.eclipse.util.jdt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.eclipse.util.WorkspaceFixture;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.junit.jupiter.api.Test;

public class EclipseJavaElementUtilIT
{
  /** Its source stands in the Java project too, see SOURCE. */
  public static class Sample<E>
  {
    public Sample() {}
    public void m(String s) {}
    public void m(String[][] s) {}
    public void m(List<String> l) {}
    public <T extends Number> void m(T t) {}
    public void m(E e) {}
    public void m(Sample<E> s) {}
    public void one(int i) {}
  }

  /**
   * Declares the outer public constructor and Sample's members with the same parameter types as
   * the compiled classes, so every member reflected below has a counterpart in the project source.
   */
  private static final String SOURCE = "package ch.veltavan.eclipse.util.jdt;\n"
          + "import java.util.List;\n"
          + "public class EclipseJavaElementUtilIT {\n"
          + "  public EclipseJavaElementUtilIT() {}\n"
          + "  public static class Sample<E> {\n"
          + "    public Sample() {}\n"
          + "    public void m(String s) {}\n"
          + "    public void m(String[][] s) {}\n"
          + "    public void m(List<String> l) {}\n"
          + "    public <T extends Number> void m(T t) {}\n"
          + "    public void m(E e) {}\n"
          + "    public void m(Sample<E> s) {}\n"
          + "    public void one(int i) {}\n"
          + "  }\n"
          + "}\n";

  private static String[] parameters(IJavaProject project, Class<?> parameter) throws Exception
  {
    // The overload is chosen by its erased parameter class through reflection and then looked up
    // in the project.
    return EclipseJavaElementUtil.getJdtMethod(project, Sample.class.getMethod("m", parameter)).getParameterTypes();
  }

  @Test
  public void methodsOfATypeInAJavaProject() throws Exception
  {
    IJavaProject project = WorkspaceFixture.javaProject("jdt");
    WorkspaceFixture.file(project.getProject(), "src/ch/veltavan/eclipse/util/jdt/EclipseJavaElementUtilIT.java", SOURCE);
    // A Q prefix marks a type name as written in source, and each [ adds one array dimension.
    assertArrayEquals(new String[] { "QString;" }, parameters(project, String.class));
    assertArrayEquals(new String[] { "[[QString;" }, parameters(project, String[][].class));
    assertArrayEquals(new String[] { "QList<QString;>;" }, parameters(project, List.class));
    // T erases to its bound Number and E erases to Object, which is why getMethod finds these
    // overloads under those classes; List<String> and Sample<E> erase to List and Sample.
    assertArrayEquals(new String[] { "QT;" }, parameters(project, Number.class));
    assertArrayEquals(new String[] { "QE;" }, parameters(project, Object.class));
    assertArrayEquals(new String[] { "QSample<QE;>;" }, parameters(project, Sample.class));
    IMethod one = EclipseJavaElementUtil.getJdtMethod(project, Sample.class.getMethod("one", int.class));
    // The primitive int has the signature I.
    assertArrayEquals(new String[] { "I" }, one.getParameterTypes());
    // Reflection finds the implicit public constructor of the compiled test class, and it is
    // matched with the explicit one written in SOURCE.
    assertTrue(EclipseJavaElementUtil.getJdtMethod(project, EclipseJavaElementUtilIT.class.getConstructor()).isConstructor());
    assertTrue(EclipseJavaElementUtil.getJdtMethod(project, Sample.class.getConstructor()).isConstructor());
    // A method whose class has no source in the project maps to null, and so does a null method.
    assertNull(EclipseJavaElementUtil.getJdtMethod(project, EclipseJavaElementUtil.class.getMethod("getJdtMethod",
            IJavaProject.class, java.lang.reflect.Method.class)));
    assertNull(EclipseJavaElementUtil.getJdtMethod(project, (java.lang.reflect.Method)null));
  }
}
