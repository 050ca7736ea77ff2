/*
 * Checks how JavaResourceHelper classifies package, class and project names against what exists in
 * the workspace: an exact match, a match ignoring case, or none. The result is a Message whose
 * text is the status, a colon and the name that was found. The second test creates case-only
 * matches before the exact ones, so the lookup has to prefer the exact name over the first one it
 * meets.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.eclipse.util.JavaResourceHelper.Message;
import ch.veltavan.eclipse.util.JavaResourceHelper.Status;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

public class JavaResourceHelperIT
{
  /**
   * Compares through toString, so the expected name is the one found in the workspace, not the one
   * asked for. An empty name goes with NONEXISTING.
   */
  private static void assertMessage(Status status, String name, Message message)
  {
    assertEquals(status + ": " + name, message.toString());
  }

  @Test
  public void namesInAJavaProject() throws Exception
  {
    IProject project = WorkspaceFixture.javaProject("names").getProject();
    WorkspaceFixture.file(project, "src/shop/order/Order.java", "package shop.order; class Order {}");
    assertMessage(Status.EXISTING, "shop.order", JavaResourceHelper.testPackageName(project, "shop.order"));
    // The expected name is only the first segment, shop, even though shop.order also exists
    // ignoring case; the test pins this outcome.
    assertMessage(Status.EXISTING_IGNORECASE, "shop", JavaResourceHelper.testPackageName(project, "Shop.Order.Item"));
    assertMessage(Status.NONEXISTING, "", JavaResourceHelper.testPackageName(project, "stock"));
    assertMessage(Status.EXISTING, "Order", JavaResourceHelper.testClassName(project, "shop.order", "Order"));
    assertMessage(Status.EXISTING_IGNORECASE, "Order", JavaResourceHelper.testClassName(project, "shop.order", "ORDER"));
    // Order lives in shop.order, so asking for it in the parent package shop finds nothing.
    assertMessage(Status.NONEXISTING, "", JavaResourceHelper.testClassName(project, "shop", "Order"));
    assertMessage(Status.EXISTING, "names", JavaResourceHelper.testProjectName("names"));
    assertMessage(Status.EXISTING_IGNORECASE, "names", JavaResourceHelper.testProjectName("NAMES"));
    assertMessage(Status.NONEXISTING, "", JavaResourceHelper.testProjectName("nothing"));
  }

  @Test
  public void exactMatchWinsOverEarlierCaseOnlyMatch() throws Exception
  {
    IProject project = WorkspaceFixture.javaProject("exact").getProject();
    // A second project named EXACT exists beside exact, so the project lookup meets a case-only
    // match as well.
    WorkspaceFixture.project("EXACT");
    // Package A.B is a case-only match for a.b, and ORDER is created before Order, so both lookups
    // below meet a case-only candidate first.
    WorkspaceFixture.file(project, "src/A/B/X.java", "package A.B; class X {}");
    WorkspaceFixture.file(project, "src/a/b/ORDER.java", "package a.b; class ORDER {}");
    WorkspaceFixture.file(project, "src/a/b/Order.java", "package a.b; class Order {}");
    assertMessage(Status.EXISTING, "a.b", JavaResourceHelper.testPackageName(project, "a.b"));
    assertMessage(Status.EXISTING, "Order", JavaResourceHelper.testClassName(project, "a.b", "Order"));
    assertMessage(Status.EXISTING, "exact", JavaResourceHelper.testProjectName("exact"));
  }
}
