/*
 * Runs each test inside an embedded Felix framework: the bundle's Activator is started by hand
 * against the framework's own context, and the folder handler is looked up as the registered
 * DataObjectHandlerInterface service. The tests then drive folders through the Create menu and its
 * dialog, the property sheet, moving, turning, enabling, saving to DBNode, loading back and
 * unloading. The framework, context and tool are rebuilt for every test, so no folder or service
 * carries over between tests.
 */
package com.belteza.folder;

import static org.junit.Assert.*;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyEditor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.util.tracker.ServiceTracker;

public class FolderJobsTest
{
	private Felix felix;
	private BundleContext context;
	private final Activator activator = new Activator();
	private FolderTool tool;

	@Before
	public void start() throws Exception
	{
		// Cleaning the storage on first init starts each test from an empty bundle cache.
		felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-test", Constants.FRAMEWORK_STORAGE_CLEAN, "onFirstInit"));
		felix.start();
		context = felix.getBundleContext();
		// Must come before the lookup below: with no handler registered, getServiceReference gives
		// null and getService fails.
		activator.start(context);
		tool = (FolderTool) context.getService(context.getServiceReference(DataObjectHandlerInterface.class));
	}

	@After
	public void stop() throws Exception
	{
		// The activator is stopped first so it unloads its objects while the framework is still
		// running.
		activator.stop(context);
		felix.stop();
	}

	private DataObject leaf(double x, double y)
	{
		// A plain DataObject with no icon serves as a leaf; its location is set directly.
		DataObject leaf = new DataObject(context, null, true, true, true, true);
		leaf.setLocationAsVec4(new Vec4(x, y, 0));
		return leaf;
	}

	private FolderObject folder(String name, DataObject... children)
	{
		FolderObject folder = new FolderObject(name, context);
		folder.getObjects().addAll(Arrays.asList(children));
		return folder;
	}

	private int services() throws Exception
	{
		// OSGi gives null rather than an empty array when no service matches, so that case counts
		// as zero.
		Object[] references = context.getServiceReferences(DataObject.class.getName(), null);
		return references == null ? 0 : references.length;
	}

	/**
	 * Reads a private or protected field, such as DataObject's icon or a folder's tracker, which
	 * the tested code does not expose.
	 */
	private static Object field(Class<?> type, Object object, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Depth-first search that returns the first matching component, checking each child before the
	 * children nested inside it.
	 */
	private static Component find(Container container, Predicate<Component> test)
	{
		for(Component component : container.getComponents())
		{
			Component found = test.test(component) ? component : find((Container) component, test);
			if(found != null)
				return found;
		}
		return null;
	}

	// Chooses Create > Folder, types the name and presses OK, or Cancel for null
	private void create(String name) throws Exception
	{
		// The click runs on its own thread so this thread can search for the dialog while the
		// click's handler is still running. The join at the end waits for that handler to return.
		Thread menu = new Thread(() -> LayoutHelper.getMainFrame().getJMenuBar().getMenu(0).getItem(0).doClick());
		menu.start();
		Window dialog = null;
		// Polls at most 100 times, 50 ms apart, so about five seconds. If no dialog appears,
		// dialog stays null and the search on the next line fails.
		for(int i = 0; dialog == null && i < 100; i++, Thread.sleep(50))
			for(Window window : Window.getWindows())
				if(window.isShowing() && window instanceof JDialog && "Create Folder".equals(((JDialog) window).getTitle()))
					dialog = window;
		JTextField text = (JTextField) find(dialog, c -> c instanceof JTextField);
		// The dialog's field starts with the default name, Folder.
		assertEquals("Folder", text.getText());
		Component ok = find(dialog, c -> c instanceof AbstractButton && ((AbstractButton) c).getText().equals(name == null ? "Cancel" : "OK"));
		// Typing and clicking run on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> 
		{
			text.setText(name);
			((AbstractButton) ok).doClick();
		});
		menu.join();
	}

	@Test
	public void startAddsTheCreateItemAndStopRemovesItAndUnloads() throws Exception
	{
		JMenu menu = LayoutHelper.getMainFrame().getJMenuBar().getMenu(0);
		assertEquals("Folder", menu.getItem(0).getText());
		tool.createObjectDBNode(folder("F").toDBNode());
		// Stopping with one folder loaded must both empty the Create menu and unregister that
		// folder's service.
		activator.stop(context);
		assertEquals(0, menu.getItemCount());
		assertEquals(0, services());
	}

	@Test
	public void createNamesTheFolderOrGivesTheDefaultAndCancelCreatesNothing() throws Exception
	{
		create("Roads");
		FolderObject roads = (FolderObject) context.getService(context.getServiceReference(DataObject.class));
		assertEquals("Roads", roads.getName());
		assertTrue(roads.isEnabled());
		assertEquals(FolderObject.SELECTED, roads.getState());
		// Roads is unloaded so that, in the end, only the folder made by the empty name remains.
		// The Cancel click must add none.
		tool.unload(roads);
		create("");
		create(null);
		assertEquals(1, services());
		// An empty name falls back to the default name, Folder.
		assertEquals("Folder", context.getService(context.getServiceReference(DataObject.class)).getName());
	}

	@Test
	public void iconRowSetsColourAndIcon() throws Exception
	{
		FolderObject folder = folder("F");
		PropertySheetPanel sheet = (PropertySheetPanel) folder.getEditor();
		// The second row of the sheet is the Icon row, in the Advanced category.
		Property row = sheet.getProperties()[1];
		assertEquals("Icon", row.getDisplayName());
		assertEquals("Advanced", row.getCategory());
		PropertyEditor editor = sheet.getEditorFactory().createPropertyEditor(row);
		((JComboBox<?>) editor.getCustomEditor()).setSelectedIndex(2);
		row.setValue(editor.getValue());
		assertEquals(2, folder.getColourIndex());
		assertSame(folder.getIcon(2), field(DataObject.class, folder, "icon"));
	}

	@Test
	public void locationIsTheAverageOfTheChildrenOrTheOrigin()
	{
		// (2,0) and (4,0) average to (3,0). A folder with no children sits at the origin and its
		// position cannot be edited.
		assertEquals(new Vec4(3, 0, 0), folder("F", leaf(2, 0), leaf(4, 0)).getLocationAsVec4());
		assertEquals(Vec4.ZERO, folder("E").getLocationAsVec4());
		assertFalse(folder("E").isPositionEditable());
	}

	@Test
	public void moveShiftsEveryNestedObjectAndKeepsTheLists()
	{
		DataObject a = leaf(2, 0), b = leaf(4, 0), c = leaf(6, 2);
		FolderObject g = folder("G", b, c), f = folder("F", a, g);
		// F's location averages a at (2,0) and G, which is itself the average of (4,0) and (6,2),
		// giving (5,1). So F is at (3.5,0.5). Moving it to (13.5,0.5) is an offset of (10,0),
		// which every leaf gets. A flat average over all three leaves would give another offset.
		f.setLocationAsVec4(new Vec4(13.5, 0.5, 0));
		assertEquals(List.of(new Vec4(12, 0, 0), new Vec4(14, 0, 0), new Vec4(16, 2, 0)), 
				List.of(a.getLocationAsVec4(), b.getLocationAsVec4(), c.getLocationAsVec4()));
		assertEquals(List.of(a, g), f.getObjects());
		assertEquals(List.of(b, c), g.getObjects());
		Position target = Position.fromDegrees(10, 20, 0);
		f.setLocationAsPosition(target);
		// Placing the folder by geographic position must land it on the target, within 1e-9
		// degrees.
		assertEquals(0, LatLon.greatCircleDistance(target, f.getLocationAsPosition()).degrees, 1e-9);
	}

	@Test
	public void turnTurnsEveryNestedObjectAboutTheFolder()
	{
		DataObject a = leaf(1, 0), b = leaf(3, 0);
		FolderObject f = folder("F", folder("G", a), b);
		Quaternion turn = Quaternion.fromAxisAngle(Angle.fromDegrees(90), 0, 0, 1);
		// F sits at (2,0), the average of G at (1,0) and b at (3,0). A quarter turn about z takes
		// a's offset (-1,0) to (0,-1) and b's offset (1,0) to (0,1). a starts unrotated, so its
		// rotation becomes exactly the turn.
		f.setRotationQuaternion(turn);
		assertEquals(0, a.getLocationAsVec4().distanceTo3(new Vec4(2, -1, 0)), 1e-9);
		assertEquals(0, b.getLocationAsVec4().distanceTo3(new Vec4(2, 1, 0)), 1e-9);
		assertEquals(turn, a.getRotationQuaternion());
		assertEquals(turn, f.getRotationQuaternion());
	}

	@Test
	public void hideAndShowPassTheStateToEveryChild()
	{
		DataObject a = leaf(0, 0), b = leaf(0, 0);
		FolderObject g = folder("G", b), f = folder("F", a, g);
		// Disabling must reach the leaf inside the nested folder and set that folder's state to
		// NOT_SELECTED. Enabling must restore SELECTED.
		f.setEnabled(false);
		assertEquals(FolderObject.NOT_SELECTED, g.getState());
		assertFalse(a.isEnabled() || b.isEnabled() || f.isEnabled());
		f.setEnabled(true);
		assertEquals(FolderObject.SELECTED, g.getState());
		assertTrue(a.isEnabled() && b.isEnabled() && f.isEnabled());
	}

	@Test
	public void saveNestsTheChildrenUnderTheFolderNode()
	{
		FolderObject f = folder("F", folder("G", leaf(0, 0)));
		f.setColourIndex(3);
		DBNode node = f.toDBNode();
		assertEquals("Folder", node.getTagID());
		// The colour index and the state are stored as strings on the folder's node.
		assertEquals("3", node.getProperty("FolderColourIndex"));
		assertEquals("2", node.getProperty("State"));
		assertEquals("Folder", node.getChildren().get(0).getTagID());
		// The nested folder is written as a child Folder node, with its leaf below it.
		assertEquals(1, node.getChildren().get(0).getChildren().size());
	}

	@Test
	public void loadRebuildsTheTreeAndRefusesOtherOrIncompleteNodes() throws Exception
	{
		FolderObject saved = folder("F", folder("G"));
		saved.setColourIndex(3);
		saved.setEnabled(false);
		// Loading registers a service for F and for G, which gives the count of 2 checked below.
		FolderObject f = (FolderObject) tool.createObjectDBNode(saved.toDBNode());
		assertEquals("F", f.getName());
		assertEquals(3, f.getColourIndex());
		assertSame(f.getIcon(3), field(DataObject.class, f, "icon"));
		assertEquals(FolderObject.NOT_SELECTED, f.getState());
		assertEquals("G", ((FolderObject) f.getObjects().get(0)).getName());
		assertEquals(2, services());
		DBNode node = new DBNode();
		node.setTagID("Placemark");
		// A node with another tag is refused with null.
		assertNull(tool.createObjectDBNode(node));
		node.setTagID("Folder");
		// A Folder node with no properties fails with NumberFormatException.
		assertThrows(NumberFormatException.class, () -> tool.createObjectDBNode(node));
	}

	@Test
	public void unloadUnregistersAndClosesNestedFoldersOnly() throws Exception
	{
		FolderObject f = (FolderObject) tool.createObjectDBNode(folder("F", folder("G")).toDBNode());
		// A leaf that the handler does not hold is ignored and leaves both services in place.
		tool.unload(leaf(0, 0));
		assertEquals(2, services());
		tool.unload(f);
		assertEquals(0, services());
		// A ServiceTracker reports -1 once it is closed, so both F and its nested folder must have
		// closed their trackers.
		for(Object folder : List.of(f, f.getObjects().get(0)))
			assertEquals(-1, ((ServiceTracker<?, ?>) field(FolderObject.class, folder, "dataToolTracker")).getTrackingCount());
	}
}
