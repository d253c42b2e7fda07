package app.ui;

import static org.junit.Assert.assertEquals;

import app.core.AppContext;
import app.res.AndroidContext;
import app.ui4.UiBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CenteredBoxTest {

  @After
  public void uninstall() {
    AppContext.setInstance(null);
  }

  /** A centred box wider than its list keeps the width of its children, as buildBox builds it. */
  @Test
  public void centredBoxWiderThanItsListKeepsItsChildrenWidth() {
    AppContext.setInstance(new AndroidContext(RuntimeEnvironment.getApplication()));
    ListContainer list = new ListContainer(0, 0, 100, 200, true);
    LinearLayout box = new LinearLayout(true, 4);
    UiBuilder.addChild(list, box);
    box.setAlignment(1);
    ImageView image = new ImageView(null);
    image.setWidth(60);
    box.addChild(image);
    ImageView caption = new ImageView(null);
    caption.setWidth(50);
    box.addChild(caption);
    // children 60 and 50 wide with spacing 4 end at 114, plus the trailing spacing
    assertEquals(0, image.getX());
    assertEquals(118, box.getWidth());
  }
}
