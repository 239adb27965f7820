/*
 * Exercises the ship screens against the inherited test server: main tabs, the system message
 * dialog, paged search, session expiry, the fleet list, and custom ships and their groups. Results
 * are read in three places. List rows are built straight from each activity's adapter. The static
 * CacheManager lists are read directly. serverGroup asks the server afresh through RequestData to
 * see what it stored. Most tests log in first, and the group tests call customList to wait for the
 * seven-row custom list before acting. Static fields such as ShowOneShipMapActivity.shipId and
 * ModifyGroupActivity.groupName are set or read to pass or check the ship or group a screen works
 * on.
 */
package com.quavavel.android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quavavel.android.Main;
import com.quavavel.android.ServerTestBase;
import com.quavavel.android.map.ShowOneShipMapActivity;
import com.quavavel.android.map.ShowShipMapActivity;
import com.quavavel.android.phone.LoginActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.po.ShipGroupItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.UserService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShipJobsTest extends ServerTestBase {
	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.listView);
	}

	/**
	 * Builds the row fresh with no convertView, so it shows the adapter's current data. Clicking
	 * it reaches listeners that getView attached, not the ListView's item listener.
	 */
	private static View row(Activity activity, int position) {
		ListView listView = list(activity);
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String rowText(Activity activity, int position) {
		// Group header rows use this same text view, so rowText also reads labels such as the
		// fleet header.
		return ((android.widget.TextView) row(activity, position).findViewById(R.id.shipNameTextView)).getText().toString();
	}

	private static MyCustomeShipActivity customList() throws Exception {
		MyCustomeShipActivity custom = start(MyCustomeShipActivity.class, null);
		// The adapter may still be null before the first answer arrives, hence the null check
		// before counting rows.
		waitUntil(() -> list(custom).getAdapter() != null && list(custom).getAdapter().getCount() == 7);
		return custom;
	}

	/** A group that only the app's cache has, as AddGroupActivity makes it. */
	private static void addCachedGroup(String name) {
		ShipGroup group = new ShipGroup();
		group.groupName = name;
		// Only the cache gets the group; later assertions use serverGroup to see it reach the
		// server once a ship is saved into it.
		CacheManager.groupList.add(group);
	}

	/** The group as the server has it now. */
	private static ShipGroup serverGroup(String name) throws Exception {
		List<Message> answers = answers();
		RequestData.getInstence().requestCustomerList(into(answers));
		// Reads RequestData's groupList only after the first reply message has arrived.
		waitUntil(() -> !answers.isEmpty());
		for (ShipGroup group : RequestData.getInstence().groupList) {
			if (name.equals(group.groupName)) {
				return group;
			}
		}
		// Callers dereference the result, so a group missing on the server fails the test with a
		// NullPointerException.
		return null;
	}

	private static void chooseGroup(Activity activity, int item) {
		activity.findViewById(R.id.groupNameLinearLayout).performClick();
		// Picks by index in the dialog's order: in these tests 0 is the group with an empty name,
		// and 2 is a group just added to the cache.
		shadowOf(dialog()).clickOnItem(item);
	}

	@Test
	public void mainOpensFleetSearchAndCustomShips() throws Exception {
		login();
		Main main = start(Main.class, null);
		// Parallel arrays: the tab at index i must start the screen at index i.
		int[] buttons = { R.id.main_tab_group, R.id.main_tab_searchship, R.id.main_tab_customer };
		Class<?>[] screens = { MyFleetShipActivity.class, FindShipActivity.class, MyCustomeShipActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void systemMessageShowsOnceAfterNoMoreReminders() throws Exception {
		// No login here; the dialog is still expected to appear.
		start(Main.class, null);
		waitUntil(() -> dialog() != null && dialog().isShowing());
		// The positive button is expected to save a value under MsgNun in userSetting.
		clickPositive();
		assertEquals("20261201", RuntimeEnvironment.getApplication().getSharedPreferences("userSetting", Context.MODE_PRIVATE)
				.getString("MsgNun", ""));

		AlertDialog shown = dialog();
		start(Main.class, null);
		// The sleep and the always-true wait give the second start time to show a dialog; the
		// latest dialog must still be the first one.
		Thread.sleep(500);
		waitUntil(() -> true);
		assertEquals(shown, dialog());
	}

	@Test
	public void searchPagesOpensAShipKeepsHistoryAndClears() throws Exception {
		login();
		FindShipActivity find = start(FindShipActivity.class, null);
		type(find, R.id.keyEditText, "ocean");
		find.findViewById(R.id.searchButton).performClick();
		// The first page holds five of the seven hits; the scroll listener asks for the second.
		waitUntil(() -> list(find).getAdapter().getCount() == 7);
		assertEquals("OCEAN STAR", rowText(find, 0));

		// Opening a result row sets the static shipId that the one-ship map reads.
		row(find, 1).performClick();
		assertEquals(ShowOneShipMapActivity.class.getName(), next(find).getComponent().getClassName());
		assertEquals("413000002", ShowOneShipMapActivity.shipId);

		// After delete, a single history row is left in place of the results.
		find.findViewById(R.id.deleteImageView).performClick();
		assertEquals(1, list(find).getAdapter().getCount());
		assertEquals("OCEAN PEARL", rowText(find, 0));

		type(find, R.id.keyEditText, "NOSUCHSHIP");
		find.findViewById(R.id.searchButton).performClick();
		waitUntil(() -> toastIs("暂无搜索结果"));
		assertEquals(0, list(find).getAdapter().getCount());

		// six ports: the first page shows five, and the second, without ship rows, ends the loading
		type(find, R.id.keyEditText, "shanghai");
		find.findViewById(R.id.searchButton).performClick();
		// Waiting for the page=2 request, then for the progress bar to hide, shows the second page
		// ended loading without adding rows.
		waitUntil(() -> server.log().stream().anyMatch(line -> line.contains("page=2")));
		waitUntil(() -> find.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(5, list(find).getAdapter().getCount());
	}

	@Test
	public void anExpiredSessionAsksToLogInAgainAndClearsTheCaches() throws Exception {
		login();
		// Altering sCode after login sends a session the server does not hold, which the test
		// expects to raise the re-login dialog.
		UserService.sCode = UserService.sCode + 1;
		FindShipActivity find = start(FindShipActivity.class, null);
		type(find, R.id.keyEditText, "ocean");
		find.findViewById(R.id.searchButton).performClick();
		waitUntil(() -> dialog() != null && dialog().isShowing());
		// Added just before confirming, so the emptiness checked below comes from the confirm, not
		// from earlier state.
		CacheManager.groupList.add(new ShipGroup());
		clickPositive();
		assertEquals(LoginActivity.class.getName(), next(find).getComponent().getClassName());
		assertTrue(CacheManager.groupList.isEmpty());
	}

	@Test
	public void fleetListsOpensOneShipTheMapAndRefreshes() throws Exception {
		login();
		MyFleetShipActivity fleet = start(MyFleetShipActivity.class, null);
		waitUntil(() -> list(fleet).getAdapter() != null);
		assertEquals(3, list(fleet).getAdapter().getCount());
		assertEquals("OCEAN STAR", rowText(fleet, 0));

		// The fleet list reacts to ListView item clicks, so performItemClick is used, with
		// position and id both 2.
		list(fleet).performItemClick(row(fleet, 2), 2, 2);
		assertEquals(ShowOneShipMapActivity.class.getName(), next(fleet).getComponent().getClassName());
		assertEquals("636000007", ShowOneShipMapActivity.shipId);

		fleet.findViewById(R.id.btn_rightTop).performClick();
		assertEquals(ShowShipMapActivity.class.getName(), next(fleet).getComponent().getClassName());
		// The map button passes every fleet ship id in list order.
		assertEquals(Arrays.asList("413000001", "413000002", "636000007"), ShowShipMapActivity.idList);

		// Clearing the cache first means a size of 3 can only come from the refresh.
		CacheManager.fleetList.clear();
		fleet.findViewById(R.id.btn_leftTop).performClick();
		waitUntil(() -> CacheManager.fleetList.size() == 3);
	}

	@Test
	public void customShipsListsFleetAndGroupsDeletesAShipAndAGroup() throws Exception {
		login();
		MyCustomeShipActivity custom = customList();
		// Row layout: 0 is the fleet header with its three ships in rows 1 to 3, 4 the default
		// group, 5 the group 关注, 6 its one ship.
		assertEquals("我的船队(3)", rowText(custom, 0));
		assertEquals("默认分组(0)", rowText(custom, 4));
		assertEquals("关注(1)", rowText(custom, 5));
		assertEquals("我的散货船", rowText(custom, 6));

		row(custom, 6).performClick();
		assertEquals("477000005", ShowOneShipMapActivity.shipId);
		custom.findViewById(R.id.btn_rightTop).performClick();
		assertEquals(ShowShipMapActivity.class.getName(), next(custom).getComponent().getClassName());
		// Four ids matches the three fleet ships plus the one custom ship.
		assertEquals(4, ShowShipMapActivity.idList.size());

		// the group menu: delete the group, its ship goes to the default group
		row(custom, 5).performClick();
		// Item 1 of the group menu deletes the group, and the positive button confirms it.
		shadowOf(dialog()).clickOnItem(1);
		clickPositive();
		waitUntil(() -> toastIs("删除分组成功"));
		assertNull(CacheManager.getShipGroup("关注"));
		assertEquals("默认分组(1)", rowText(custom, 4));

		// the ship's edit menu: delete the custom ship
		row(custom, 5).findViewById(R.id.editLinearLayout).performClick();
		shadowOf(dialog()).clickOnItem(1);
		clickPositive();
		waitUntil(() -> CacheManager.getCustomerShipId().isEmpty());

		CacheManager.groupList.clear();
		custom.findViewById(R.id.btn_leftTop).performClick();
		// With the cache emptied, the refresh must reload from the server: one group, now with no
		// ships.
		waitUntil(() -> CacheManager.groupList.size() == 1 && CacheManager.groupList.get(0).shipDataList.isEmpty());
	}

	@Test
	public void addCustomShipJoinsTheChosenGroupOrShowsTheLimit() throws Exception {
		login();
		customList();
		// Opening the one-ship map is how the test gets this ship into CacheManager before
		// AddCustomActivity reads its name.
		ShowOneShipMapActivity.shipId = "413000004";
		start(ShowOneShipMapActivity.class, null);
		waitUntil(() -> CacheManager.getShipById("413000004") != null);

		AddCustomActivity add = start(AddCustomActivity.class, new Intent().putExtra("shipId", "413000004"));
		assertEquals("OCEAN WIND", text(add, R.id.contantTextView));
		add.findViewById(R.id.addGroupImageView).performClick();
		assertEquals(AddGroupActivity.class.getName(), next(add).getComponent().getClassName());
		// The add-group button only opens AddGroupActivity, so the test adds the group to the
		// cache itself and then picks it as item 2.
		addCachedGroup("A&B 船");
		chooseGroup(add, 2);
		assertEquals("A&B 船", text(add, R.id.groupNameTextView));
		type(add, R.id.customShipNameEditText, "客船 风");
		add.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(add::isFinishing);
		assertEquals("添加定制成功", toast());
		ShipGroupItem item = CacheManager.getShipGroup("A&B 船").shipDataList.get(0);
		assertEquals("客船 风", item.customShipName);
		assertTrue(CacheManager.getShipById("413000004").isCustom);
		// The server now lists the ship in that group, so a group known only to the cache was
		// created there along with the ship.
		assertEquals("413000004", serverGroup("A&B 船").shipDataList.get(0).shipId);


		// The full account is refused with the limit toast before any field is filled.
		login("full", "full123");
		AddCustomActivity full = start(AddCustomActivity.class, new Intent().putExtra("shipId", "413000001"));
		full.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(() -> toastIs("船舶定制数量已达上限，欲定制更多船舶请联系客服010-55501234"));
	}

	@Test
	public void modifyCustomShipIsPrefilledAndMovesBetweenGroups() throws Exception {
		login();
		MyCustomeShipActivity custom = customList();
		row(custom, 6).findViewById(R.id.editLinearLayout).performClick();
		// Item 0 of the ship's edit menu opens the modify screen.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(ModifyCustomActivity.class.getName(), next(custom).getComponent().getClassName());

		// Started with no intent, yet prefilled with the ship chosen from the menu above.
		ModifyCustomActivity modify = start(ModifyCustomActivity.class, null);
		assertEquals("我的散货船", text(modify, R.id.customShipNameEditText));
		assertEquals("长期租船", text(modify, R.id.commentEditText));
		assertEquals("关注", text(modify, R.id.groupNameTextView));
		// Index 0 moves the ship to the group with an empty name, leaving 关注 with no ships.
		chooseGroup(modify, 0);
		modify.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(modify::isFinishing);
		assertEquals("修改定制成功", toast());
		assertEquals("", CacheManager.getShipGroupByShipId("477000005").groupName);
		assertTrue(CacheManager.getShipGroup("关注").shipDataList.isEmpty());

		addCachedGroup("A&B 船");
		// A second start without an intent edits the same ship again, this time into the group
		// added to the cache.
		ModifyCustomActivity again = start(ModifyCustomActivity.class, null);
		chooseGroup(again, 2);
		again.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(again::isFinishing);
		assertEquals("477000005", serverGroup("A&B 船").shipDataList.get(0).shipId);

	}

	@Test
	public void addGroupChecksTheNameAndKeepsTheColour() throws Exception {
		AddGroupActivity add = start(AddGroupActivity.class, null);
		// Added after the screen starts, so the duplicate check reads the cache at click time.
		CacheManager.groupList.add(new ShipGroup());
		CacheManager.groupList.get(0).groupName = "关注";
		// Blank, 21 characters (one over the 20 allowed), and a name already in the cache, each
		// rejected locally with its message.
		String[] names = { " ", "一二三四五六七八九十一二三四五六七八九十一", "关注" };
		String[] messages = { "请输入分组名称", "分组名称超过20个字符", "该分组名称已经存在" };
		for (int i = 0; i < names.length; i++) {
			type(add, R.id.groupNameEditText, names[i]);
			add.findViewById(R.id.buttonLinearLayout).performClick();
			assertEquals(messages[i], toast());
		}
		type(add, R.id.groupNameEditText, "新分组");
		((RadioGroup) add.findViewById(R.id.colorRadioGroup)).check(R.id.radioGroup2);
		add.findViewById(R.id.buttonLinearLayout).performClick();
		// Saving a new group finishes at once with no server wait, and its colour is kept in the
		// cache as three strings.
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("100", "140", "230"), Arrays.asList(CacheManager.getRGBByGroupName("新分组")));
	}

	@Test
	public void modifyGroupRenamesAndRecolours() throws Exception {
		login();
		customList();
		ModifyGroupActivity.groupName = "关注";
		ModifyGroupActivity modify = start(ModifyGroupActivity.class, null);
		RadioGroup colours = modify.findViewById(R.id.colorRadioGroup);
		// The screen preselects the radio button matching the group's stored colour.
		assertEquals(R.id.radioGroup4, colours.getCheckedRadioButtonId());
		type(modify, R.id.groupNameEditText, "");
		modify.findViewById(R.id.buttonLinearLayout).performClick();
		assertEquals("请输入分组名称", toast());

		type(modify, R.id.groupNameEditText, "重点");
		colours.check(R.id.radioGroup3);
		modify.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(modify::isFinishing);
		assertEquals("修改分组成功", toast());
		ShipGroup group = CacheManager.getShipGroup("重点");
		assertNotNull(group);
		// Choosing radioGroup3 stores a blue component of 255.
		assertEquals(255, group.b);

		// a group that the cache no longer holds is still renamed on the server
		ModifyGroupActivity.groupName = "旧分组";
		// 旧分组 is not in the cache here, yet the rename still succeeds.
		ModifyGroupActivity gone = start(ModifyGroupActivity.class, null);
		type(gone, R.id.groupNameEditText, "新分组");
		gone.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(gone::isFinishing);
		assertEquals("修改分组成功", toast());
	}
}
