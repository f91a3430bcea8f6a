/*
 * Runs the tablet's order-entry screen: it binds the header labels and footer buttons, builds a
 * two-page ViewPager (check detail at index 0, menus and items at index 1), and routes footer
 * clicks to check actions such as save, delete, reorder, SKU entry, drink prep and typed special.
 * Most actions work on OrderController's active order, and isActiveCheck guards them by offering
 * to start a new check when no usable order exists. Payment and pre-auth flows first set a tender
 * class string through setTenderType and then send SOAP requests through call, which runs each
 * request on a new thread and posts to response_hander when it finishes. typeloading is the state
 * the sender and the handler share: every request method sets it before calling, and the handler
 * reads it to pick the parser delegate and the next request in the chain. The SKU, tip and item
 * quantity/seat dialogs are static and keep their edit fields in static fields.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.quickaction.ActionItem;
import com.welverex.android.tablet_generic.quickaction.QuickAction;
import com.welverex.android.tablet_generic.uis.adapter.AwesomePagerAdapter;
import com.welverex.android.tablet_generic.uis.adapter.Item_Adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Registers itself as the click listener for the header labels and footer buttons; onClick
 * dispatches by comparing the clicked view with the button fields by identity.
 */
public class IGROAMTabletActivity extends IGROAMActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate and read by the static dialogs and the listener fields as the current
	 * screen; it is null before the first onCreate.
	 */
	public static IGROAMTabletActivity instance = null;
	/**
	 * Bound to OrderController.getInstance() in onCreate before buildContent runs, because
	 * updateCheckID reads it through instance during buildContent.
	 */
	public OrderController orderCtrl;
	public DisplayMetrics metrics;

	// XML
	protected ResponseCallback callback;
	/**
	 * Raw reply of the last SOAP request, written by the worker thread in call and by
	 * DoTaskInBackground, then read by checkError and the handler; it is null after a request that
	 * threw.
	 */
	String theXML;

	public TextView textServer;
	public TextView textTable;
	public TextView textCheckID;
	public TextView textOpenTime;

	public LinearLayout layout_footer_bar1;
	public LinearLayout layout_footer_bar2;
	
	
	public Button btnTypedSpecial;
	public Button btnSKUorMENU;
	public Button btnSavePrint;
	public Button btnTable;
	public Button btnRecallCheck;
	public Button btnCancel;
	public Button btnNewCheck;
	public Button btnReceipt;
	public Button btnDrinkPrep;

	// Dialog
	public AlertDialog dialogYesNo;

	// Main screen
	private int selectedIndx = -1;
	/**
	 * Positions in the pre-auth quick action, matching the order initQuickActionPreAuth adds its
	 * items: credit card at 0, room at 1, interactive at 2.
	 */
	private int CREDIT_PREAUTH_POS = 0;
	private int ROOM_PREAUTH_POS = 1;
	private int INTERACT_PREAUTH_POS = 2;

	/**
	 * Compared case-insensitively with "cash", "room-charge", "credit-card" and
	 * "account-charge-only" by the handler and go_pre_auth; the starting empty string matches none
	 * of them, so no follow-up request is made.
	 */
	protected String tenderType = "";

	/**
	 * Buttons for each pages
	 */
	private Button btnSaveCheck;
	private Button btnPreAuth;
	public Button btnReorder;

	/**
	 * Pager Views
	 */
	protected AwesomePagerAdapter pagerViewAdapter;
	public ViewPager pagerViewSlide;
	protected View viewMainscreen;
	protected View viewGlobalMods;
	protected View viewOpenCheck;
	/**
	 * 0 means the check detail page and 1 the menu page; buildViewPager sets it at start and
	 * onPageSelected keeps it in step with the pager.
	 */
	public int pageSelectedIndex = 1;

	public boolean IS_FROM_MAINSCREEN = true;
	public boolean IS_BACK = false;
	public boolean IS_VIEWCHECK = false;
	public boolean IS_OPENCHECK = false;
	/**
	 * onClick resets this to false on every click, and the pre-auth paths set it back to true; the
	 * handler reads it after a send-order or order-summary reply to decide whether to go on with
	 * pre-auth.
	 */
	public boolean is_do_pre_auth = false;
	
	int pre_pos = 0;
	
	/**
	 * Cycle counter for hide_show_Menus, stepping 0, 1, 2 and back to 0.
	 */
	private int countMenus = 0;
	protected int screenX = 0;
	protected int screenY = 0;
	protected int column = 6;
	protected int row = 15;
	protected int objWITH = 0;
	protected int objHEIGH = 0;
	private TextView textInfor;
	public GridView gridMenusItems;
	private RelativeLayout layout_items;
	

	// Listeners for the pre auth confirmation dialog shown when saving
	final DialogInterface.OnClickListener Pre_Auth_nolistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			controller.dismissYesNoDialog();
		}
	};

	/**
	 * SAVE button of the pre auth dialog from savePrintCheck: closes the dialog and saves the
	 * check without any auth.
	 */
	final DialogInterface.OnClickListener Pre_Auth_yeslistener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			controller.dismissYesNoDialog();

			doSave();

		}
	};
	/**
	 * Keeps a usable active order (not null, with a display id, not closed) and clears any other,
	 * then opens the table screen.
	 */
	final DialogInterface.OnClickListener new_check_confirm_yeslistener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if(!isActiveCheckNoPrompt()) OrderController.getInstance().setActiveObj(null);
			IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
		}
	};

	final DialogInterface.OnClickListener SaveCheck_nolistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialogYesNo.dismiss();
		}
	};
	/**
	 * Saves the order and then loads its receipt through a new InvokeController bound to the
	 * current screen.
	 */
	final DialogInterface.OnClickListener SaveCheck_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			controller.dismissYesNoDialog();

			InvokeController controllerInk = new InvokeController(instance);
			controllerInk.saveOrder_LoadReceipt();
		}
	};

	/**
	 * Confirms reorder(OrderItemObj): reorders the stored reorder_oOrderItemObj into the active
	 * order, then refreshes the page on display, the ViewCheckControllor adapter on page 0 when
	 * that is the current controller, or the screen items on page 1.
	 */
	public final DialogInterface.OnClickListener yesButtonListener =
          new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
					if (isActiveCheck()) {
						OrderObj orderObj = OrderController.getInstance().activeObj;
						OrderController.getInstance().activeObj.reorder(instance, orderObj, reorder_oOrderItemObj);
						if (pageSelectedIndex == 0) {
							if (controller instanceof ViewCheckControllor) {
								if (ViewCheckControllor.getAdapter() != null){
									ViewCheckControllor.getAdapter().notifyDataSetChanged();
								}
							}
            	  			
						} else if (pageSelectedIndex == 1) {
							if (ScreenViewController.getInstance() != null)
								ScreenViewController.getInstance().refreshItems();
						}						
					}
              
          
              }
          };
	/**
	 * Boolean: whether to show the drink's prep
	 */
	protected boolean is_show_drink_drep = false;

	
	/**
	 * Cash, room and new-check options route straight to cashOrder, roomInquiry and startNewCheck,
	 * which make their own checks.
	 */
	final DialogInterface.OnClickListener listener_Cash = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			cashOrder();
		}
	};
	final DialogInterface.OnClickListener listener_Room = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			roomInquiry();
		}
	};
	final DialogInterface.OnClickListener createNewCheck_Listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			startNewCheck();
		}
	};

	final DialogInterface.OnClickListener yeslistenerSpecInst = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ViewUtils.showOkDialog(instance,
					getString(R.string.special_instruction));
		}
	};




	AlertDialog deleteDialog;

	final DialogInterface.OnClickListener delele_cancellistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			deleteDialog.dismiss();
		}
	};

	final DialogInterface.OnClickListener delele_removechecklistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			deleteDialog.dismiss();
		}
	};

	/**
	 * Removes every staged item from the active order, then refreshes through ViewCheckControllor
	 * on the check page or through refreshItemNGMods on any other page.
	 */
	final DialogInterface.OnClickListener delete_allstagginglistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			deleteDialog.dismiss();
			orderCtrl.activeObj.removeAllStaggingItem();
			if (pageSelectedIndex == 0) {
				ViewCheckControllor.getInstance().refresh();
			} else
				refreshItemNGMods();
		}
	};
	/**
	 * Only a temp or closed check is removed: the temp check is deleted, its item list emptied and
	 * the active order cleared before updateCheckID, so the header shows the no-check text.
	 * controller is switched to ViewCheckControllor when one exists before its yes/no dialog is
	 * dismissed, and the screen then goes to the floor or the table list depending on the session.
	 * A sent check only shows a message.
	 */
	final DialogInterface.OnClickListener yeslistenerDeleteCheck = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			IGROAMApplication.log(getClass().getSimpleName(), "Order Status:"
					+ orderCtrl.activeObj.status);
			if (orderCtrl.activeObj.isTemp()|| orderCtrl.activeObj.isClosed()) {
				orderCtrl.deleteTempCheck(orderCtrl.activeObj);
				orderCtrl.activeObj.getItems().clear();
				orderCtrl.setActiveObj(null);
				updateCheckID();

				if (ViewCheckControllor.getInstance() != null) {
					controller = ViewCheckControllor.getInstance();
				}

				controller.dismissYesNoDialog();

				ViewUtils.showToastShort(instance, R.string.check_deleted);
				if (SessionController.getInstance().isFloor()) {
					IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
				} else {
					IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
				}
			} else {
				ViewUtils.showOkDialog(
						instance,
						instance.getString(R.string.delete_sent_check));
			}
		}
	};


	// Confirms a credit card charge
	final DialogInterface.OnClickListener r_yeslistenerCC = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialogYesNo.dismiss();
			// A new CCController is built for each confirmation and starts the charge with this
			// screen as its owner.
			CCController ccc = new CCController(instance);
			ccc.startChargeCCProcess();

		}
	};

	/**
	 * Saves the check through a RoomAccountViewController built with true, the same steps as
	 * confirmRoomCharge.
	 */
	final DialogInterface.OnClickListener r_yeslistenerRoomCharge = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialogYesNo.dismiss();
			RoomAccountViewController roomContr = new RoomAccountViewController(
					instance,true);
			roomContr.saveCheck();

		}
	};

	PaymentTypeController paymentTypeControllor;

	SessionController sess;

	NewCheckController newCheckController;

	/**
	 * Request code passed to displayView by inputRoom and matched in onActivityResult.
	 */
	int INPUT_ROOM = 2;;

	/**
	 * Blocks a second launch of the room account screen; onResume clears it, so the screen can
	 * open again once the user comes back.
	 */
	boolean room_inputted = false;
	/**
	 * When click yes on Ask Cash Payment dialog box, begins start cash payment
	 * transaction
	 */
	final DialogInterface.OnClickListener ask_cash_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Same choice as askCashPayment, made after the yes/no dialog has closed.
			dismissYesNoDialog();
			if (orderCtrl.activeObj.isHaveChange()) {// If had Modifications
														// for this
														// check,then save
														// and perform the cash
														// payment
				saveCheckBeforeCash();
			} else {// If the check is not changed from
					// the original
					// one (it's saved in the server
					// already or other people/devices
				// created this check), then only
				// perform the cash payment
				calculateOrder();
			}
		}
	};

	/**
	 * Order item waiting for the reorder confirmation; set by reorder(OrderItemObj) and read by
	 * yesButtonListener.
	 */
	OrderItemObj reorder_oOrderItemObj;
	/**
	 * Set by clickSKU from ViewUtils.showKeyPad after the SKU dialog opens; the SKU dialog's
	 * buttons hide the keyboard through it.
	 */
	static InputMethodManager imm;
	static EditText skuNumber;
	static EditText qtyNumber;

	/**
	 * Runs on the thread that created the activity, so views and dialogs may be touched here after
	 * a request finishes on a worker thread. typeloading picks the branch. The parser delegate is
	 * built from typeloading before any branch resets it to -1, so each reply is parsed with the
	 * delegate for the request that was sent. The branches chain into each other. LOAD_CREATE_CHECK
	 * (send order) continues to LOAD_CALC_ORDER only when pre-authing. LOAD_CALC_ORDER (calculate)
	 * continues to LOAD_CASH_PAYMENT for cash, or to LOAD_MOD_AUTH for card, room and account
	 * tenders. LOAD_ORDER_SUMMARY (summary) continues to pre-auth or to the tender's charge path.
	 */
	private final Handler response_hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				DefaultHandler hander = infogenesis_ws.getInstance()
						.createNSXMLParserDelegate(typeloading);
				IGROAMApplication.log(getClass().getSimpleName(),
						"RESPONSE HANDER: before check error:::" + typeloading);
				// When checkError reports an error, none of the branches runs and typeloading
				// keeps its value.
				if (!checkError()) {

					IGROAMApplication.log(getClass().getSimpleName(),
							"RESPONSE HANDER: after check error");

					// send order
					if (typeloading == Constant.LOAD_CREATE_CHECK) {
						typeloading = -1;
						Xml.parse(theXML, hander);

						// Either flag leads to calculateOrder, so a save made by
						// saveCheckBeforeCash for a cash payment goes on to the calculation and
						// then to cashPayment.
						if (is_do_pre_auth || tenderType.equalsIgnoreCase("cash")) {
							calculateOrder();
						}
					}

					// calculate order
					else if (typeloading == Constant.LOAD_CALC_ORDER) {
						typeloading = -1;
						Xml.parse(theXML, hander);

						// account-charge-only goes through modAuth like card and room; any other
						// tender type ends the chain here.
						if (tenderType.equalsIgnoreCase("cash"))
							cashPayment();
						else if (tenderType.equalsIgnoreCase("room-charge")) {
							modAuth();
						} else if (tenderType.equalsIgnoreCase("credit-card")) {
							modAuth();
						}else
						if (tenderType.equalsIgnoreCase("account-charge-only")){
							modAuth();
						}
					}

					// modify auth
					else if (typeloading == Constant.LOAD_MOD_AUTH) {
						typeloading = -1;
						Xml.parse(theXML, hander);

						ViewUtils.showToast(getInstance().getString(
								R.string.modauth_success));
					// cash payment
					} else if (typeloading == Constant.LOAD_CASH_PAYMENT) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						// Marked closed locally, so isActiveCheck and isActiveCheckNoPrompt then
						// treat the order as no longer usable.
						orderCtrl.activeObj.status = "closed";
						IGROAMApplication.log(getClass().getSimpleName(),
								"DIS RECEIPT");
						IGROAMApplication
								.getInstance()
								.displayView(Constant.IDX_RECIEPTCHECK);

					// order summary
					} else if (typeloading == Constant.LOAD_ORDER_SUMMARY) {
						Xml.parse(theXML, hander);
						typeloading = -1;
						IGROAMApplication
								.log(getClass().getName(),
										"is_do_pre_auth=" + is_do_pre_auth
												+ " | selectedIndx="
												+ selectedIndx);

						// selectedIndx is set only by a quick action pick and keeps the last pick.
						// Without one, the tender type picks doCash, doRoomCharge or doCCCharge,
						// and account-charge-only matches none of them.
						if (is_do_pre_auth && selectedIndx != -1) {
							go_pre_auth();

						}
						else {
							if (tenderType.equalsIgnoreCase("cash")) {
								doCash();
							} else if (tenderType.equalsIgnoreCase("room-charge")) {
								doRoomCharge();
							}
							else if (tenderType.equalsIgnoreCase("credit-card")) {
								doCCCharge();
							}
						}

					}
				}
			} catch (Exception e) {
				// Any exception in the chain, including a null reply or a parse error, ends in
				// this dialog with the exception's message.
				ViewUtils.showOkDialog(IGROAMTabletActivity.this, String
						.format(getString(R.string.network_issue),
								e.getMessage()));
				e.printStackTrace();
			}
		}
	};
	/**
	 * Starts at LOAD_IGR_AUTH; each handled reply sets it to -1 until the next request method sets
	 * a new value.
	 */
	int typeloading = Constant.LOAD_IGR_AUTH;
	TenderObj tender;
	
	/**
	 * Yes/No when click yes on new check, save temp(if there is) and deleget to
	 * table/floor option
	 */
	final DialogInterface.OnClickListener yesButtonListenerNewCheck = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			controller.dismissYesNoDialog();
			dialogYesNo.dismiss();
			// Pending changes of a usable check are stored before the active order may be cleared,
			// then startNewCheck picks the floor or the check types screen.
			saveTempCheck();
			if(!isActiveCheckNoPrompt()) OrderController.getInstance().setActiveObj(null);
			startNewCheck();
		}

	};

	/**
	 * Save Yes, open options to perform pre auth
	 */
	final DialogInterface.OnClickListener Pre_Auth_listener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			controller.dismissYesNoDialog();
			is_do_pre_auth = true;
			// With both credit and room pre-auth enabled, the quick action picker opens on the
			// save button; with room only, room auth starts; in every other case the credit card
			// path runs.
			if (PrefStore.isPreAuthCC(IGROAMTabletActivity.this) && PrefStore.isPreAuthRoom(IGROAMTabletActivity.this))
				pre_authOptions(btnSavePrint);
			else if (PrefStore.isPreAuthRoom(IGROAMTabletActivity.this)) {
				setTenderType("room-charge");
				room_auth();
			} else {
				setTenderType("credit-card");
				credit_card_auth();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenX = metrics.widthPixels;
		screenY = metrics.heightPixels;
		ChoiceGroupController.getInstance().activeObj = null;
		ChoiceGroupController.getInstance().activeIdx = -1;
		setContentView(R.layout.a_main_pos);
		IGROAMApplication.getInstance().currActivity = this;
		paymentTypeControllor = new PaymentTypeController(this);
		orderCtrl = OrderController.getInstance();
		sess = SessionController.getInstance();
		ChoiceGroupController.getInstance().activeObj = null;
		ChoiceGroupController.getInstance().activeIdx = -1;
		IGROAMApplication.log(getClass().getSimpleName(), "Start buildContent");
		buildContent();
		// Creates the swipe controller for this screen; onPause, onResume and stopCardReader
		// forward to the same singleton.
		SwipeControllerSingleton.getInstance(this);
	}

	public void registerAndKickOffSwipe() {
		SwipeControllerSingleton.getInstance(this).registerAndKickOffSwipe();
	}

	/**
	 * Dialog for adding an item by its SKU and quantity
	 */
	public static AlertDialog showSKUDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View optionView = LayoutInflater.from(context).inflate(R.layout.sku,
				null);
		final AlertDialog dlg = builder.create();
		dlg.setView(optionView);

		skuNumber = optionView.findViewById(R.id.txtSKU);
		qtyNumber = optionView.findViewById(R.id.txtQty);
		qtyNumber.setText("1");
		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// The SKU is stored in MenuItemController before the quantity is checked, so it
				// stays set even when the quantity turns out invalid.
				String skuQty = skuNumber.getText().toString();
				MenuItemController.getInstance().SKU = skuQty;
				imm.hideSoftInputFromWindow(skuNumber.getWindowToken(), 0);
				String qty = qtyNumber.getText().toString();
				// Quantity must be an integer; empty or other text shows a message and adds nothing.
				try {
					MenuItemController.getInstance().SKU_QTY = Integer.parseInt(qty);
				} catch (NumberFormatException e) {
					imm.hideSoftInputFromWindow(qtyNumber.getWindowToken(), 0);
					dlg.dismiss();
					ViewUtils.showOkDialog(context, context.getString(R.string.spe_ins_invalid_qty));
					return;
				}
				imm.hideSoftInputFromWindow(qtyNumber.getWindowToken(), 0);
				dlg.dismiss();

				ItemObj mitem = NewCheckController.getInstance().menuCtrl
						.getItem(skuQty);
				IGROAMApplication.log(getClass().getSimpleName(), "SKU ITEM: "
						+ mitem);
				// An unknown SKU shows a message and resets SKU_QTY to -1 so no quantity carries
				// over.
				if (mitem == null) {
					ViewUtils.showOkDialog(context, "Invalid SKU");
					MenuItemController.getInstance().SKU_QTY = -1;
				} else {
					// select the menu and screen item holding this item
					MenuObj menu = MenuController.getInstance()
							.getMenuSetIdx(mitem);
					IGROAMApplication.log(getClass().getSimpleName(),
							"MENU SKU ITEM: " + menu.screen_name);
					Item_Adapter.clickMenu(menu,
							MenuController.getInstance().activeIdx);
					ScreenItemObj sItem = MenuController.getInstance()
							.getScreenItem(mitem);
					MenuController.getInstance().activeSItem = sItem;

					if (getInstance().isActiveCheck()) {
						int pos = -1;
						// Adds the item SKU_QTY times at position -1, for example quantity "3"
						// gives three doAdd calls and "0" or a negative number gives none; SKU_QTY
						// goes back to -1 afterwards. Without a usable check, isActiveCheck
						// prompts and nothing is added.
						for (int i = 0; i < MenuItemController.getInstance().SKU_QTY; i++) {
							NewCheckController.getInstance().doAdd(mitem, pos);
						}
						MenuItemController.getInstance().SKU_QTY = -1;
						IGROAMApplication.log(getClass().getSimpleName(),
								"DO ADD ITEM: " + mitem.item_button_text);
					}
					IGROAMApplication.log(getClass().getSimpleName(),
							"CHOICE SIZE: " + mitem.choice_groups.size());
					// Items with choice groups open their modifiers, whether or not an item was
					// just added.
					if (mitem.choice_groups.size() > 0) {
						NewCheckController.getInstance().showModifier(mitem);
					}
				}
			}
		};
		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				imm.hideSoftInputFromWindow(skuNumber.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(qtyNumber.getWindowToken(), 0);
				dlg.dismiss();
			}
		};
		dlg.setButton(
				AlertDialog.BUTTON_POSITIVE,
				context.getResources().getString(R.string.ok),
				OK_Listener);
		dlg.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				context.getResources().getString(R.string.cancel),
				Cancel_Listener);

		dlg.show();
		return dlg;
	}

	private void clickSKU() {
		// The dialog is shown first so skuNumber is bound before the keypad is requested.
		showSKUDialog(this);
		if (skuNumber != null) {
			imm = ViewUtils.showKeyPad(this);
		}
	}

	/**
	 * Views are bound before updateCheckID and buildViewPager, whose showHideFooter sets button
	 * text and visibility; textTable is bound to the textInfor view. loadDataAtFirst runs last,
	 * once the pager pages exist for its controllers.
	 */
	protected void buildContent() {

		textServer = findViewById(R.id.textServer);
		textTable = findViewById(R.id.textInfor);
		textCheckID = findViewById(R.id.textCheckID);
		textOpenTime = findViewById(R.id.textOpenTime);
		layout_footer_bar1 = findViewById(R.id.footer_bar1);
		layout_footer_bar2 = findViewById(R.id.footer_bar2);
		btnDrinkPrep = findViewById(R.id.button_drink_prep);
		btnTypedSpecial = findViewById(R.id.button_typed_special);
		btnSKUorMENU = findViewById(R.id.button_reorder);
		btnSavePrint = findViewById(R.id.button_save_print);
		btnRecallCheck = findViewById(R.id.button_recall_check);
		btnCancel = findViewById(R.id.button_cancel);
		btnNewCheck = findViewById(R.id.button_newcheck);
		btnReceipt = findViewById(R.id.button_Receipt);

		textServer.setOnClickListener(this);
		textTable.setOnClickListener(this);
		textCheckID.setOnClickListener(this);
		textOpenTime.setOnClickListener(this);

		// The SKU/menu button starts hidden; showHideFooter later gives it the SKU label, which
		// processReorder uses to choose the SKU dialog.
		btnSKUorMENU.setVisibility(View.GONE);

		btnDrinkPrep.setOnClickListener(this);
		btnTypedSpecial.setOnClickListener(this);
		btnSKUorMENU.setOnClickListener(this);
		btnSavePrint.setOnClickListener(this);
		btnRecallCheck.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnNewCheck.setOnClickListener(this);
		btnReceipt.setOnClickListener(this);

		IGROAMApplication.log(getClass().getSimpleName(), "Start updateCheckID");
		updateCheckID();
		IGROAMApplication.log(getClass().getSimpleName(),
				"Start initQuickActionPreAuth");
		initQuickActionPreAuth();
		IGROAMApplication.log(getClass().getSimpleName(), "Start buildViewPager");
		buildViewPager();
		IGROAMApplication.log(getClass().getSimpleName(), "Start loadDataAtFirst");
		loadDataAtFirst();
	}

	private QuickAction mQuickActionPreAuth;

	private ActionItem roomPreAuthAction;
	private ActionItem creditcardPreAuthAction;
	private ActionItem interactivePreAuthAction;

	/**
	 * Page 0 is the check detail view and page 1 the menu and item view; the global modifier view
	 * is inflated here for GlobalModifierViewController but is not added to the pager.
	 */
	public void buildViewPager() {
		// ///////////////View Pager
		LayoutInflater factory = LayoutInflater.from(instance);
		viewMainscreen = factory.inflate(R.layout.a_items_modifiers_choicegroups, null);
		viewGlobalMods = factory.inflate(R.layout.global_modifier, null);
		viewOpenCheck = factory.inflate(R.layout.check_detail, null);

		layout_items = viewMainscreen.findViewById(R.id.midd);
		gridMenusItems = viewMainscreen.findViewById(R.id.gridMenusItems);

		ArrayList<View> listView = new ArrayList<View>();
		listView.add(viewOpenCheck);
		listView.add(viewMainscreen);
		
		pagerViewAdapter = new AwesomePagerAdapter(listView);
		pagerViewSlide = findViewById(R.id.awesomepager);
		pagerViewSlide.setAdapter(pagerViewAdapter);
		pagerViewSlide.setCurrentItem(1);

		
		// One-shot flag: when set, the screen opens on the check detail page and the flag is
		// cleared, so the next build opens on the menu page.
		if (IGROAMApplication.getInstance().LOAD_CHECK_DETAIL ) {
			controller = new ViewCheckControllor(viewOpenCheck);
			pagerViewSlide
					.setCurrentItem(0);
			pageSelectedIndex = 0;
			IGROAMApplication.getInstance().LOAD_CHECK_DETAIL = false;
		} else {
			pagerViewSlide
					.setCurrentItem(1);
			pageSelectedIndex = 1;
		}
		showHideFooter();
		pagerViewSlide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pageIndex) {
				IGROAMApplication.log(getClass().getSimpleName(),
						"Page seleted::::::::::" + pageIndex);
				pageSelectedIndex = pageIndex;
				// Each visit to page 0 builds a new ViewCheckControllor on the check view, so it
				// shows the current order.
				if (pageIndex == 0) {
					// refresh open check
					controller = new ViewCheckControllor(viewOpenCheck);
				} else if (pageIndex == 1) {
					// refresh all areas & menus & items
					if (ScreenViewController.getInstance() != null)
						ScreenViewController.getInstance().refreshItems();

					if (ItemListController.getInstance() != null)
						ItemListController.getInstance().refreshItemModifier();
				} else if (pageIndex == 2) {
					GlobalModifierViewController.getInstance()
							.refreshGlobalMods();
				}

				showHideFooter();
			}
		});
	}

	/**
	 * Returns the room-charge preference and shows a message when it is off.
	 */
	private boolean isRoomCharge() {
		boolean result = false;
		if (PrefStore.isRoom(this))
			result = true;
		else
			ViewUtils.showOkDialog(this, getString(R.string.disable_room_charge));
		return result;
	}

	/**
	 * Returns the tender preference; the message appears only when isPrompt is true.
	 */
	private boolean isTendering(boolean isPrompt) {
		boolean result = false;
		if (PrefStore.isTender(this))
			result = true;
		else
			if(isPrompt) ViewUtils.showOkDialog(this, getString(R.string.disable_tender));
		return result;
	}

	/**
	 * Updates the check id that is displayed in the top.
	 */
	public void updateCheckID() {
		textCheckID.setVisibility(View.VISIBLE);
		if (instance.orderCtrl.activeObj == null) {
			textTable.setVisibility(View.GONE);
			textCheckID.setText(getString(R.string.no_active_check_id));
			textCheckID.setGravity(Gravity.CENTER);
			textOpenTime.setVisibility(View.GONE);
			textServer.setVisibility(View.GONE);
		} else {
			textTable.setText("TABLE: "
					+ instance.orderCtrl.activeObj.table);
			textCheckID.setText("CHECK: "
					+ instance.orderCtrl.activeObj.getOrder_idForDisplay()
							.toUpperCase());
			textCheckID.setGravity(Gravity.LEFT);
			textOpenTime.setText("OPEN: "
					+ instance.orderCtrl.activeObj.open_time);
			String s = instance.orderCtrl.activeObj.employee_name == null ? ""
					: instance.orderCtrl.activeObj.employee_name;
			textServer.setText("SERVER: " + s.toUpperCase());
			textTable.setVisibility(View.VISIBLE);
			textOpenTime.setVisibility(View.VISIBLE);
			textServer.setVisibility(View.VISIBLE);
		}
	}

	public boolean isViewCheckDetails() {
		return pageSelectedIndex == 0;
	}

	/**
	 * On the check page the drink prep button reads "Menus", which showDrinkPrep uses to switch
	 * back to page 1. On the menu page it is shown only when drink prep choices exist. The new
	 * check button reads floor or checks depending on the session mode.
	 */
	public void showHideFooter() {
		if (isViewCheckDetails()) {
			btnDrinkPrep.setText("Menus");
			btnDrinkPrep.setVisibility(View.VISIBLE);

		} else {
			List<String> choices = ChoiceGroupController.getInstance()
					.getDrinkDrep();
			if (choices == null || choices.size() == 0) {
				btnDrinkPrep.setVisibility(View.GONE);
			} else {
				btnDrinkPrep.setVisibility(View.VISIBLE);
			}
			btnDrinkPrep.setText(getString(R.string.footer_drink_prep));

		}
		btnCancel.setVisibility(View.VISIBLE);
		btnRecallCheck.setVisibility(View.VISIBLE);
		if (SessionController.getInstance().isFloor()) {
			btnNewCheck.setText(getString(R.string.footer_floor));
		} else {
			btnNewCheck.setText(getString(R.string.footer_checks));
		}
		btnNewCheck.setVisibility(View.VISIBLE);
		btnSavePrint.setVisibility(View.VISIBLE);

		btnTypedSpecial.setText(getString(R.string.footer_typed_special));
		btnSKUorMENU.setText(getString(R.string.footer_sku));
		btnRecallCheck.setText(getString(R.string.footer_recall_check));

	}

	/**
	 * Opens the room account screen for a result with requestCode; a repeat call before onResume
	 * does nothing.
	 */
	private void inputRoom(int requestCode) {
		if (room_inputted) {
			// do nothing
			return;
		}
		room_inputted = true;
		IGROAMApplication.getInstance().displayView(Constant.IDX_ROOMACCOUNTS, true, requestCode);
	}

	/**
	 * typeloading is set before call so the handler parses the reply with the modify-auth delegate
	 * and shows the success toast.
	 */
	public void modAuth() {

		typeloading = Constant.LOAD_MOD_AUTH;
		SoapObject soapObject = OrderController.getInstance()
				.createIGRModifyAuthRequest();

		call(soapObject, R.string.modifying_auth);
	}

	/**
	 * Chooses by the tender class of TenderController's active tender, not by tenderType; any
	 * other tender class does nothing.
	 */
	public void doPreauth() {
		IS_FROM_MAINSCREEN = true;
		is_do_pre_auth = true;
		OrderController orCtrl = OrderController.getInstance();
		if (orCtrl.activeObj != null) {
			if (TenderController.getInstance().activeObj.tender_class
					.equalsIgnoreCase("room-charge")) {
				room_auth();
			} else if (TenderController.getInstance().activeObj.tender_class
					.equalsIgnoreCase("credit-card")) {
				credit_card_auth();
			}
		} else
			ViewUtils.showOkDialog(this, getString(R.string.no_active_check));
	}

	/**
	 * A new order goes to room input, an order that was already pre-authed goes straight to
	 * calculation, and any other order fetches its summary first so the handler can continue.
	 */
	public void room_auth() {
		is_do_pre_auth = true;
		IS_FROM_MAINSCREEN = true;
		orderCtrl.activeObj.receipt_text = "";
		setTenderType("room-charge");
		if (orderCtrl.activeObj.isNew())
			inputRoom(INPUT_ROOM);
		else if (orderCtrl.activeObj.wasPreAuth())
			calculateOrder();
		else {
			orderCtrl.activeObj.receipt_text = "";
			getOrderSummary();
		}
	}

	/**
	 * Same three-way choice as room_auth, with the interactive account screen for a new order.
	 */
	public void interactiveAuth() {
		is_do_pre_auth = true;
		orderCtrl.activeObj.receipt_text = "";
		setTenderType("account-charge-only");
		if (orderCtrl.activeObj.isNew())
			gotoInteractiveAccountInput();
		else if (orderCtrl.activeObj.wasPreAuth())
			calculateOrder();
		else {
			orderCtrl.activeObj.receipt_text = "";
			getOrderSummary();
		}
	}

	private void gotoInteractiveAccountInput() {
		// The tender controller is flagged for pre-auth before the account screen opens.
		TenderController.getInstance().isPreauth = true;
		IGROAMApplication.getInstance().displayView(Constant.IDX_INTERACTIVE_ACCOUNTS);
	}

	/**
	 * Keeps tenderType and the order controller's payment in step; every flow sets the tender
	 * through here before sending requests.
	 */
	public void setTenderType(String tender_class) {
		this.tenderType = tender_class;
		orderCtrl.set_payment(tender_class, this);
	}

	/**
	 * Same three-way choice as room_auth, with a card swipe for a new order.
	 */
	public void credit_card_auth() {
		OrderController orCtrl = OrderController.getInstance();
		setTenderType("credit-card");
		orCtrl.activeObj.receipt_text = "";
		IGROAMApplication.log(getClass().getSimpleName(),
				"doPreauth for credit card");
		if (orderCtrl.activeObj.isNew()) {
			IGROAMApplication.log(getClass().getSimpleName(),
					"FUCK Swipe : swipe_card()");
			swipe_card();
		}
		else if (orderCtrl.activeObj.wasPreAuth())
			calculateOrder();
		else {
			orderCtrl.activeObj.receipt_text = "";
			getOrderSummary();
		}
	}

	/**
	 * 
	 * Initialize Quick Action for Options in Pre Auth
	 * 
	 * 
	 */

	public void initQuickActionPreAuth() {
		// Room Inquiry
		roomPreAuthAction = new ActionItem();
		roomPreAuthAction.setTitle(getString(R.string.room_inq));

		// Credit Card
		creditcardPreAuthAction = new ActionItem();
		creditcardPreAuthAction.setTitle(getString(R.string.credit_card));

		// Interactive
		interactivePreAuthAction = new ActionItem();
		interactivePreAuthAction.setTitle(getString(R.string.interactive));

		mQuickActionPreAuth = new QuickAction(this);
		mQuickActionPreAuth.addActionItem(creditcardPreAuthAction);
		mQuickActionPreAuth.addActionItem(roomPreAuthAction);
		mQuickActionPreAuth.addActionItem(interactivePreAuthAction);

		/*
		 * When click on Preauth dialog box options, perform either a cc
		 * swipe,room inquiry, or interactive based on the option selected
		 */

		mQuickActionPreAuth
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						// The tender type is set from the pick first. A temp check starts the
						// matching auth at once, card and room only when that tender exists. A
						// check already on the server fetches its summary, after which the handler
						// calls go_pre_auth because selectedIndx is now set; a sent check that was
						// already pre-authed does nothing.
						if (isActiveCheck()) {
							is_do_pre_auth = true;
							selectedIndx = pos;

							if (pos == CREDIT_PREAUTH_POS)
								setTenderType("credit-card");
							else if (pos == ROOM_PREAUTH_POS)
								setTenderType("room-charge");
							else if (pos == INTERACT_PREAUTH_POS)
								setTenderType("account-charge-only");

							if (orderCtrl.activeObj.isTemp()) {
								if (pos == CREDIT_PREAUTH_POS) {
									if (isSupportCCCharging()){
										IGROAMApplication.log(getClass().getSimpleName(), "Start Credit Card 1  in main menu");
										credit_card_auth();
									}
								} else if (pos == ROOM_PREAUTH_POS) {
									if (isSupportRoomCharging())
										room_auth();
								} else if (pos == INTERACT_PREAUTH_POS)
									interactiveAuth();
							}
							// the check was sent to server
							else {
								if (!orderCtrl.activeObj.wasPreAuth()) {
									getOrderSummary();
								}
							}
						}
					}
				});
	}

	/**
	 * The reply is handled in the LOAD_ORDER_SUMMARY branch, which continues to pre-auth or to the
	 * tender's charge.
	 */
	public void getOrderSummary() {
		typeloading = Constant.LOAD_ORDER_SUMMARY;
		SoapObject soapObject = orderCtrl.createIGROrderSummaryRequest();
		call(soapObject, R.string.getting_order_summary);
	}

	/**
	 * controller is reassigned by each step, so afterwards it refers to the
	 * GlobalModifierViewController; the active screen item is cleared, so typed special needs a
	 * new selection.
	 */
	public void loadDataAtFirst() {

		IGROAMApplication.log(getClass().getSimpleName(), "Start loadDataAtFirst.NewCheckController");
		controller = new NewCheckController(this);
		MenuController.getInstance().activeSItem = null;
		
		IGROAMApplication.log(getClass().getSimpleName(), "Start loadDataAtFirst.loadMenuItems");
		loadMenuItems();

		IGROAMApplication.log(getClass().getSimpleName(), "Start loadDataAtFirst.loadGlobalModifier");
		loadGlobalModifier();
		IGROAMApplication.log(getClass().getSimpleName(), "End loadDataAtFirst.loadGlobalModifier");
	}

	private void loadGlobalModifier() {
		controller = new GlobalModifierViewController(viewGlobalMods);
	}
	
	private void loadMenuItems() {
		controller = new MenuSelectController(viewMainscreen);	
	}

	public static IGROAMTabletActivity getInstance() {
		return instance;
	}

	/**
	 * Stores pending changes, clears the active order unless it is usable, then opens the table
	 * list; gotoFloor does the same for the floor screen.
	 */
	public void gotoTable() {
			saveTempCheck();
			if(!isActiveCheckNoPrompt()) OrderController.getInstance().setActiveObj(null);
			IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
	}

	public void gotoFloor() {
		saveTempCheck();
		if(!isActiveCheckNoPrompt()) OrderController.getInstance().setActiveObj(null);
		IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
	}

	/**
	 * Deletes the active temp check when it has no items or a null list; the active order must not
	 * be null.
	 */
	public void deleteEmptyTempCheck() {
		OrderController orCtrl = OrderController.getInstance();
		if (orCtrl.activeObj.getItems() == null
				|| orCtrl.activeObj.getItems().size() == 0) {
			IGROAMApplication.log("IGROAMTabletActivity::open_checks",
					"Delete empty temp Check");
			orCtrl.deleteTempCheck(orCtrl.activeObj);
		}
	}


	// //////////////////////////
	// /////////Receipt

	public void getReceiptView() {
		if (isActiveCheck()) {
			InvokeController controllerInk = new InvokeController(instance);
			controllerInk.getReceipt();
		}
	}

	/**
	 * Needs a usable check and a selected screen item. The item is looked up by the screen item's
	 * item_id and then matched to its order item; when the item is not on the check, a message
	 * replaces the special instruction dialog.
	 */
	private void showTypeSpecial() {
		if (getInstance().isActiveCheck()) {
			if (MenuController.getInstance().activeSItem != null) {
				ItemObj mitem = NewCheckController.getInstance().menuCtrl
						.getItem(MenuController.getInstance().activeSItem.item_id);
				// Get the first item with the name of the desired item.Then
				// open the dialog for entering text Spec.Instruction
				// description
				OrderItemObj activeOItemObj = OrderController.getInstance().activeObj
						.getActiveOrderItemObj(mitem);
				if (activeOItemObj == null) {

					ViewUtils.showOkDialog(instance,
							instance.getString(R.string.check_item_hasnot_added));
				} else {
					SpecialInstructionController.showDialogOptions(instance,
							activeOItemObj);
				}
			} else {
				ViewUtils.showOkDialog(instance,
						instance.getString(R.string.check_item_hasnot_added));
			}
		}

	}

	/**
	 * The button's label decides the action: with the typed special label it opens the special
	 * instruction dialog, with any other label it goes to the floor screen.
	 */
	private void processTypedSpecial() {
		if (btnTypedSpecial.getText().toString()
				.equalsIgnoreCase(getString(R.string.footer_typed_special))) {
			showTypeSpecial();

		} else {
			// back floor
			IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
		}
	}

	/**
	 * The button's label decides the action: the reorder label reorders the whole check, the SKU
	 * label opens the SKU dialog, and any other label shows the menu page.
	 */
	private void processReorder() {
		if (btnSKUorMENU.getText().toString()
				.equalsIgnoreCase(getString(R.string.footer_reorder))) {
			reorder();
		} else if (btnSKUorMENU.getText().toString()
				.equalsIgnoreCase(getString(R.string.footer_sku))) {
			clickSKU();
		} else {
			pagerViewSlide.setCurrentItem(1);
		}

	}

	public void reorder() {
		if (isActiveCheck()) {
			OrderObj orderObj = OrderController.getInstance().activeObj;
			orderCtrl.activeObj.reorder(instance, orderObj);
		}
	}
	/**
	 * Stores the item and asks first; yesButtonListener does the reorder after the user confirms.
	 */
	public void reorder(OrderItemObj item) {
		reorder_oOrderItemObj = item;
        ViewUtils.showYesNoDialog(this, R.string.ask_reorder, yesButtonListener);				
	}
	
	/**
	 * Go back to the floor layout or check
	 * View/Loading Check
	 */

	private void processRecallCheck() {
		// The recall label shows the check detail page; any other label goes to the table list.
		if (btnRecallCheck.getText().toString()
				.equalsIgnoreCase(getString(R.string.footer_recall_check))) {
			
			IGROAMApplication.log(getClass().getSimpleName(),"pagerViewSlide: " +pagerViewSlide);
			pagerViewSlide
					.setCurrentItem(0);
		}else
			gotoTable();

	}

	@Override
	public void onClick(View field) {
		// Reset first so every click starts outside pre-auth; only the pre-auth paths set it
		// again.
		is_do_pre_auth = false;

		if (field == btnTable)
			gotoTable();
		else if (field == btnReceipt)
			getReceiptView();
		else if (field == btnSaveCheck)
			savePrintCheck();
		else if (field == btnSKUorMENU)
			processReorder();
		else if (field == btnRecallCheck)
			processRecallCheck();
		else if (field == btnTypedSpecial)
			processTypedSpecial();
		else if (field == btnNewCheck) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
		}

		else if (field == btnCancel)
			deleteTempCheck();
		
		else if (field == btnReceipt)
			getReceiptView();

		else if (field == btnSavePrint)
			savePrintCheck();
		else if (field == btnDrinkPrep)
			showDrinkPrep();

	}

	public void showDrinkPrep() {
		// With the drink prep label the modifiers toggle between shown and hidden, tracked by
		// is_show_drink_drep; with the "Menus" label set on the check page it returns to page 1.
		if (btnDrinkPrep.getText().toString()
				.equalsIgnoreCase(getString(R.string.footer_drink_prep))) {
			if (isActiveCheck()) {
				IGROAMApplication.log(getClass().getSimpleName(),
						"LOAD DATA AT FIRST: "
								+ NewCheckController.getInstance());

				if (is_show_drink_drep) {
					is_show_drink_drep = false;
					NewCheckController.getInstance().hideModifiers();
				} else {
					is_show_drink_drep = true;
					NewCheckController.getInstance().showModifier(
							ChoiceGroupController.getInstance().getDrinkDrep());
				}

			}
		} else {
			pagerViewSlide.setCurrentItem(1);
		}
	}

	// Dialog to confirm if the users wants to create a new check
	public void createNewCheck() {
		if (orderCtrl.activeObj == null) {// /If there is no active check, then
											// create a new one.
			startNewCheck();
		} else
			// Else if there is an active check, ask user if he/she wants to
			// create a new one.
			ViewUtils.showYesNoDialog(this, getString(R.string.ask_newcheck),
					createNewCheck_Listener);			 
	}

	/**
	 * Stores pending changes first. In floor mode the floor screen opens; otherwise an empty
	 * OrderObj becomes active and the check types screen opens.
	 */
	private void startNewCheck() {		
		saveTempCheck();

		if (sess.isFloor()) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
		} else {
			OrderController.getInstance().setActiveObj(new OrderObj());
			IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
		}
		
	}

	private void pre_authOptions(View field) {
		// Shows the pre-auth picker anchored on the given view when pre-auth is enabled, otherwise
		// a message.
		if (PrefStore.isPreAuth(this)) {
			mQuickActionPreAuth.show(field);
			mQuickActionPreAuth.setAnimStyle(3);
		} else {
			ViewUtils.showOkDialog(this,
					getResources().getString(R.string.no_support_preauth));
		}
	}

	private void clickTip() {
		if (isActiveCheck())
			showTipDialog(this, R.string.tip, orderCtrl.activeObj);
	}

	// State of the tip dialog
	static EditText tipNumber;
	private static boolean weChange;
	private static int oldLength = 0;
	/**
	 * Two decimal places, e.g. 15.03f gives "15.03", always with a point as the decimal separator.
	 */
	private static String format = "%1.2f";

	/**
	 * Dialog shows when click Tip
	 */
	public static AlertDialog showTipDialog(final Context context,
			int questionResId, final OrderObj orderObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final View optionView = LayoutInflater.from(context).inflate(R.layout.tip,
				null);
		final AlertDialog dlg = builder.create();
		dlg.setView(optionView);

		tipNumber = optionView.findViewById(R.id.txtTip);
		final InputMethodManager imm = ViewUtils.showKeyPad(context);
		final int oldTip = orderObj.payment.tip_amount;
		initTipValue_2(orderObj);
		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				imm.hideSoftInputFromWindow(tipNumber.getWindowToken(), 0);
				dlg.dismiss();
			}
		};
		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				orderObj.payment.tip_amount = oldTip;
				imm.hideSoftInputFromWindow(tipNumber.getWindowToken(), 0);
				dlg.dismiss();
			}
		};
		dlg.setButton(
				AlertDialog.BUTTON_POSITIVE,
				context.getResources().getString(R.string.ok),
				OK_Listener);
		dlg.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				context.getResources().getString(R.string.cancel),
				Cancel_Listener);

		dlg.show();
		return dlg;
	}

	/**
	 * Formats with Locale.US so the separator is always a point, clears and appends so the cursor
	 * ends up after the text, records the length, and writes the tip back; for example 15.0f
	 * becomes "15.00" with oldLength 5.
	 */
	private static void changeValue(EditText usernameField, float newValue,
			OrderObj orderObj) {
		String value = String.format(Locale.US, format, newValue);
		usernameField.setText("");
		oldLength = value.length();
		usernameField.append(value);
		setTip(orderObj);
	}

	/**
	 * For example "15.03" parses to 15.03 and stores 1503 cents.
	 */
	private static void setTip(OrderObj orderObj) {
		int amount = 0;
		if (tipNumber.getText() != null
				&& tipNumber.getText().toString().length() > 0) {
			try {
				double d_amount = Double.parseDouble(tipNumber.getText()
						.toString());
				// Converts dollars to cents, rounding: "2.50" gives 250. Empty text, or text
				// that fails to parse, stores 0.
				amount = (int) Math.round(d_amount * 100);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else
			orderObj.payment.tip_amount = 0;

		orderObj.payment.tip_amount = amount;

	}

	/**
	 * A stored tip of 250 cents is shown as 2.5f formatted to "2.50"; a zero tip leaves the field
	 * empty. The watcher is attached afterwards, so these first writes do not trigger it.
	 */
	private static void initTipValue_2(final OrderObj orderObj) {
		if (orderObj.payment.tip_amount > 0) {
			changeValue(tipNumber, orderObj.payment.tip_amount / (float) 100,
					orderObj);
		} else {
			tipNumber.setText("");
		}

		tipNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				try {

					// Cash-register style entry. From "2.50" (oldLength 4), typing 3 gives
					// "2.503", longer and with a point, so 25.03 shows "25.03". Deleting from
					// "2.50" gives "2.5", shorter, so 0.25 shows "0.25". In an empty field typing
					// 5 gives "5" with no point, so 0.5 shows "0.50". Clearing the field shows
					// "0.00". A leading point, as in ".5", counts as no point, giving "0.05".
					if (!weChange) {
						weChange = true;
						String newStr = IGROAMTabletActivity.tipNumber.getText()
								.toString();
						int newLength = newStr.length();
						EditText field = IGROAMTabletActivity.tipNumber;

						if (newStr.equalsIgnoreCase(""))
							changeValue(field, 0, orderObj);
						else if (!s.toString().equalsIgnoreCase("")) {
							float current = Float.parseFloat(newStr);
							if (newStr.indexOf('.') > 0) {
								if (newLength > oldLength) {
									changeValue(field, current * 10, orderObj);
								} else {
									changeValue(field, current / 10, orderObj);
								}
							} else {
								changeValue(field, current / 10, orderObj);
							}
						}
						weChange = false;
					}
				} catch (Exception e) {
					// A parse failure leaves the field as typed and releases the guard so the next
					// edit is handled.
					weChange = false;
					e.printStackTrace();
				}
			}
		});
	}

	public void refreshItemNGMods() {
	}

	/**
	 * Shows the options to remove the check or its staged items
	 */
	private void deleteTempCheck() {
		if (isActiveCheck()) {
			deleteDialog = ViewUtils.showDialogs(
					this,
					getString(R.string.delete_options_remove),
					new String[] { "Remove Check",
							"Remove Staged Items", "Cancel" },
					new android.content.DialogInterface.OnClickListener[] {
							yeslistenerDeleteCheck,
							delete_allstagginglistener, delele_cancellistener });
		}
	}

	/**
	 * indexOfTender returns -1 when no credit-card tender exists; then a message is shown and
	 * false returned. isSupportRoomCharging works the same way for room-charge.
	 */
	private boolean isSupportCCCharging() {
		boolean result = false;
		int indexTender = TenderController.getInstance().indexOfTender("credit-card");
		IGROAMApplication.log(getClass().getSimpleName(), "+++++++++++++indexTender===" + indexTender);
		if (indexTender != -1) {
			result = true;
		} else
			ViewUtils.showOkDialog(instance, getString(R.string.does_not_support_credit_card));
		return result;
	}

	private boolean isSupportRoomCharging() {
		boolean result = false;
		int indexTender = TenderController.getInstance().indexOfTender("room-charge");
		if (indexTender != -1)
			result = true;
		else
			ViewUtils.showOkDialog(instance, getString(R.string.does_not_support_room_charge));
		return result;
	}

	/**
	 * Keeps the dialog in dialogYesNo so r_yeslistenerCC can dismiss it.
	 */
	public void confirmCCCharge() {
		dialogYesNo = ViewUtils.showYesNoDialog(instance,
				instance.getString(R.string.ask_cc_charge), r_yeslistenerCC);
		

	}


	/**
	 * On the menu page each call steps through three layouts: both grid and items shown (count 0
	 * to 1), grid only (1 to 2), items only (2 back to 0). On any other page it shows page 1 and
	 * leaves the count as it is.
	 */
	private void hide_show_Menus() {
		if(pageSelectedIndex!=0&&pageSelectedIndex!=2){
		if(countMenus==0){
			countMenus++;
			gridMenusItems.setVisibility(View.VISIBLE);
			layout_items.setVisibility(View.VISIBLE);
		}else if(countMenus==1){
			countMenus++;
			gridMenusItems.setVisibility(View.VISIBLE);
			layout_items.setVisibility(View.GONE);
		}else if(countMenus==2){
			countMenus=0;
			gridMenusItems.setVisibility(View.GONE);		
			layout_items.setVisibility(View.VISIBLE);
		}
		}else
			pagerViewSlide.setCurrentItem(1);
	}
	
	/**
	 * Resetting the count first makes the next step show both grid and items and leaves the count
	 * at 1.
	 */
	public void showBothMenusNItems(){
		countMenus=0;
		hide_show_Menus();
	}

	public void confirmRoomCharge() {
		RoomAccountViewController roomContr = new RoomAccountViewController(instance,true);
		roomContr.saveCheck();
	}

	/**
	 * Starts the credit card charge process
	 */
	private void doCCCharge() {
		
		if (orderCtrl.activeObj.wasPreAuth()) {
			CCController ccc = new CCController(instance);
			ccc.nextProcess();
		} else {
			IS_FROM_MAINSCREEN = true;
			
			getInstance().is_do_pre_auth = false;
			swipe_card();
		}
	}

	public void roomInquiry() {
		// The checks run in order and stop at the first failure, each showing its own message. A
		// temp check goes to doRoomCharge; a sent one fetches its summary, and the handler then
		// calls doRoomCharge unless a pre-auth pick is pending.
		if (isTendering(true)&&isRoomCharge()&&isActiveCheck()) {
			if (isSupportRoomCharging()) {
				if (orderCtrl.activeObj.isTemp())
					doRoomCharge();
				else
					getOrderSummary();

			}
		}

	}

	private void doRoomCharge() {
		// An order pre-authed with a credit-card tender cannot be room charged and shows a
		// message; an order pre-authed otherwise is charged at once. An order not pre-authed first
		// goes to room input.
		if (orderCtrl.activeObj.wasPreAuth()) {
			TenderController tenderCtrl = TenderController
					.getInstance();
			TenderObj tenderObj = tenderCtrl
					.getTender(orderCtrl.activeObj.payment.tender_id);
			if (tenderObj.tender_class
					.equalsIgnoreCase("credit-card")) {
				ViewUtils
						.showOkDialog(
								instance,
								instance.getString(R.string.check_was_preauth_by_cc));
			} else {
				confirmRoomCharge();
			}
		} else {
			IS_FROM_MAINSCREEN = true;
			inputRoom(INPUT_ROOM);
		}
	}

	/**
	 * Called by the handler after an order summary once a pre-auth option was picked; an order
	 * already pre-authed is recalculated, and otherwise the tender's input step starts: swipe,
	 * room input or interactive account screen.
	 */
	public void go_pre_auth() {
		IGROAMApplication.log("", "tenderType="+tenderType);
		if (tenderType
				.equalsIgnoreCase("credit-card")) {
			if (orderCtrl.activeObj.wasPreAuth()) {
				calculateOrder();
			} else {
				swipe_card();
			}
		} else if (tenderType
				.equalsIgnoreCase("room-charge")) {
			if (orderCtrl.activeObj.wasPreAuth()){
				calculateOrder();
			}
			else
				room_input();
		}
		else if (tenderType.equalsIgnoreCase("account-charge-only")) {
			if (orderCtrl.activeObj.wasPreAuth()){
				calculateOrder();
			}
            else
				gotoInteractiveAccountInput();
        }
	}

	public void room_input() {
		// Needs a usable check and a room-charge tender before opening room input with pre-auth
		// set.
		if (isActiveCheck()) {
			if (isSupportRoomCharging()) {
				IS_FROM_MAINSCREEN = true;
				is_do_pre_auth = true;
				inputRoom(INPUT_ROOM);
			}
		}
	}

	public synchronized void swipe_card() {
		// The reader starts only when a credit-card tender exists.
		if (isSupportCCCharging()) {
		SwipeControllerSingleton.getInstance(this).registerAndKickOffSwipe();
			IS_FROM_MAINSCREEN = true;
		}
	}

	/**
	 * Button "Cash" onClick
	 */
	private void cashOrder() {
		// The tender type is set before the checks, so it stays cash even when tendering is off or
		// no check is usable. A temp check goes to doCash; a sent check fetches its summary, and
		// the handler calls doCash.
		setTenderType("cash");
		if (isTendering(true)&&isActiveCheck()) {
			if (orderCtrl.activeObj.isTemp()) {
				doCash();

			} else {
				getOrderSummary();
			}
			
		}
	}

	//CASH PAYMENT-------------------------------------
	private void doCash() {
		// A pre-authed order cannot be paid in cash; otherwise the cash tender is looked up, the
		// tip reset to zero, and the payment begins.
		if (orderCtrl.activeObj.wasPreAuth()) {
			ViewUtils.showOkDialog(instance,
					instance.getString(R.string.check_was_preauth_cannot_cash));
		} else {
			
			// Gets the cash payment tender
			tender = paymentTypeControllor
					.getTender("cash");
			orderCtrl.activeObj.payment.tip_amount = 0;
			askCashPayment();
		}
	}
	/**
	 * Saves the check first if it changed, then calculates the order
	 */
	public void askCashPayment() {
		// A changed order is sent first and the send-order reply leads to the calculation; an
		// unchanged one is calculated at once, and the calculation reply leads to cashPayment.
		if (orderCtrl.activeObj.isHaveChange()) {
			saveCheckBeforeCash();
		} else {
			calculateOrder();
		}
	}

	public void calculateOrder() {
		// The reply is handled in the LOAD_CALC_ORDER branch, which continues according to
		// tenderType.
		typeloading = Constant.LOAD_CALC_ORDER;
		SoapObject soapObject = orderCtrl.createCalculateRequest();

		call(soapObject, R.string.calc_amount);
	}

	/**
	 * Makes a WebService call to the server
	 * 
	 * @param soapObject
	 */

	protected void call(final SoapObject soapObject, int messageid) {
		// A new WaitScreen with the given message is made for each request; its callback runs
		// WaitScreen's own handling and then posts an empty message, so response_hander runs on
		// the activity's thread.
		callback = new WaitScreen(instance, messageid) {
			@Override
			public void callback(String data) {
				try {
					super.callback(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				response_hander.sendEmptyMessage(0);
			}
		};
		Runnable requestthread = new Runnable() {
			public void run() {
				// The finally block still runs the callback, so the handler gets a message after a
				// failure too. theXML is then null, so checkError throws and the handler shows the
				// network issue dialog.
				try {
					theXML = MiscUtils.callSoap(soapObject.getName(),
							soapObject, callback);

				} catch (Exception e) {
					e.printStackTrace();
					theXML = null;
				} finally {
					if (callback != null)
						callback.callback(theXML);
				}

			}
		};
		// Each call starts its own thread, and the reply is shared with the handler through
		// theXML.
		new Thread(requestthread).start();
	}

	// CASH PAYMENT
	public void cashPayment() {
		// The reply closes the order locally and opens the receipt screen.
		typeloading = Constant.LOAD_CASH_PAYMENT;
		SoapObject soapObject = orderCtrl.createCashPaymentRequest();
		call(soapObject, R.string.cashing);
	}

	public void saveCheckBeforeCash() {
		// Set first so the handler reads the reply as a send-order result. When there are no
		// changes, no request is made and typeloading stays at LOAD_CREATE_CHECK.
		typeloading = Constant.LOAD_CREATE_CHECK;
		OrderObj order = orderCtrl.activeObj;
		if (!order.isHaveChange()) {
			ViewUtils.showOkDialog(instance,
					instance.getString(R.string.check_no_changed),
					instance.getString(R.string.plz_correct));
		} else {
			// A null table or check type is replaced with an empty string before the order is
			// stored and the send request is built.
			if (orderCtrl.activeObj.table == null) {
				orderCtrl.activeObj.table = "";
			}
			if (orderCtrl.activeObj.checktype == null) {
				orderCtrl.activeObj.checktype = "";
			}
			orderCtrl.saveTemp();
			SoapObject soapObject = orderCtrl.createSendOrderRequest();
			call(soapObject, R.string.saving_check);
		}
	}

	private boolean checkError() {
		// Unescapes the reply so the parser sees real tags, for example "&lt;a&gt;" becomes "<a>".
		// The result of MiscUtils.checkError is true when the reply holds an error.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(this, theXML);
	}

	/**
	 * Dismiss Yes/No dialog
	 */
	public void dismissYesNoDialog() {
		// Clears the field after dismissing, so a later call does nothing until a new dialog is
		// stored.
		if (dialogYesNo != null && dialogYesNo.isShowing()) {
			dialogYesNo.dismiss();
			dialogYesNo = null;
			IGROAMApplication.log(getClass().getSimpleName(),
					"Dismissed Yes/No dialog");
		}
	}

	// //////////////////////////////////////////////////

	/**
	 * Ask to continue with active check if exists. If not active check exists
	 * or the check has been closed, then start new check.
	 * 
	 * 
	 * @return
	 */

	public boolean isActiveCheck() {
		// An order is unusable when it is null, has an empty display id, or is closed; each of
		// those cases shows a yes/no prompt, stored in dialogYesNo, whose yes starts a new check.
		boolean result = false;
		if (orderCtrl.activeObj == null || orderCtrl.activeObj.getOrder_idForDisplay().equalsIgnoreCase("")) {
			dialogYesNo = ViewUtils.showYesNoDialog(this,
					getString(R.string.no_active_check), yesButtonListenerNewCheck);
			
		} else if (orderCtrl.activeObj.status.equals("closed")) {
			dialogYesNo = ViewUtils.showYesNoDialog(this,
					getString(R.string.closed_check), yesButtonListenerNewCheck);		
		
		}else
			result = true;
		return result;
	}
	
	public boolean isActiveCheckNoPrompt() {
		// Same three conditions as isActiveCheck, without any prompt.
		return orderCtrl.activeObj != null
				&& !orderCtrl.activeObj.getOrder_idForDisplay().equalsIgnoreCase("")&& !orderCtrl.activeObj.status.equals("closed");

	}

	private void saveTempCheck() {
		// Only a usable check with changes is stored.
		if (isActiveCheckNoPrompt()) {			
			if (orderCtrl.activeObj.isHaveChange()) {
				orderCtrl.saveTemp();
			}
		}
	}
	
	/**
	 * do save
	 * 
	 */
	private void doSave() {
		// A new NewCheckController is made the current controller, the success message is turned
		// off, and the order is marked unchanged before saveOrder runs.
		controller = new NewCheckController(instance);
		NewCheckController.getInstance().IS_SHOW_SAVE_SUCC = false;
		orderCtrl.activeObj.setChange(false);
		NewCheckController.getInstance().saveOrder();
	}

	/**
	 * Saves the active check, offering pre auth when it is supported
	 */
	public void savePrintCheck() {
		// Saving needs a usable check with changes and at least one item. When pre-auth is enabled
		// and the order is not pre-authed, a dialog offers SAVE, CANCEL and pre auth, mapped in
		// that order to the three listeners; otherwise the check is saved directly.
		if (isActiveCheck())
			if (orderCtrl.activeObj.isHaveChange()&&orderCtrl.activeObj.getItems().size()!=0) {
				// There are modifications in the check that need to be saved
				if (PrefStore.isPreAuth(this) && !orderCtrl.activeObj.wasPreAuth()) {
					String pre_auth_text = getString(R.string.btn_PRE_AUTH);
					if (orderCtrl.activeObj.wasPreAuth()) pre_auth_text = getString(R.string.btn_MOD_AUTH);
					
					ViewUtils.showDialogs(
							this,
							getString(R.string.pre_auth_confirm),
							new String[] { "SAVE", "CANCEL", pre_auth_text },
							new android.content.DialogInterface.OnClickListener[] {
									Pre_Auth_yeslistener, Pre_Auth_nolistener,
									Pre_Auth_listener });
				}
				// If auth is not supported
				else {
					doSave();
				}
			} else {
				// The text fill displayed when there arent any modifications
				// to the check
				ViewUtils.showOkDialog(this, getString(R.string.no_change),
						getString(R.string.plz_correct));
			}

	}
	
	

	public static void showDialogSeatQty(OrderItemObj itemObj) {
		 // Opens the item dialog on the current screen with the special instruction title.
		 showSpecInsQtySeat(instance, R.string.special_instruction, itemObj);
	}
	public static AlertDialog showSpecInsQtySeat(Context context, int questionResId, final OrderItemObj itemObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View optionView = LayoutInflater.from(context).inflate(R.layout.special_instruction_seat_qty, null);
		final AlertDialog dlg = builder.setMessage(questionResId).create();
		dlg.setView(optionView);	
		
		final EditText textQty = optionView.findViewById(R.id.editText_Qty);
		final EditText textSeat = optionView.findViewById(R.id.editText_Seat);
		final EditText textSpecialInstruction = optionView.findViewById(R.id.editText_SpecialInstruction);
		if(itemObj!=null) {
			textQty.setText("" + itemObj.item_quantity);
			textSeat.setText("" + itemObj.seat_number);
			String spec = itemObj.special_instruction==null?"":itemObj.special_instruction;
			textSpecialInstruction.setText("" + spec);

			// An item with status "sent" is shown read-only: all three fields are disabled, the
			// hint is removed and the cursors are hidden.
			if (itemObj.status.equalsIgnoreCase("sent")){
				textQty.setEnabled(false);
				textSeat.setEnabled(false);
				textSpecialInstruction.setEnabled(false);
				textSpecialInstruction.setHint("");
				textQty.setCursorVisible(false);
				textSeat.setCursorVisible(false);
				textSpecialInstruction.setCursorVisible(false);
			}
			else{
				textQty.setEnabled(true);
				textSeat.setEnabled(true);
				textSpecialInstruction.setEnabled(true);	
			}
		}
		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				String qty = textQty.getText().toString();
				String seat = textSeat.getText().toString();
				String spec_instr = textSpecialInstruction.getText().toString();
				// OK needs a non-null item. A quantity that is not an integer shows a message and
				// changes nothing.
				try {
					// For example "2" sets a quantity of 2; the seat is kept as the typed text and
					// the instruction replaces the old one.
					itemObj.item_quantity = Integer.valueOf(qty);
				} catch (NumberFormatException e) {
					ViewUtils.showOkDialog(context, context.getString(R.string.spe_ins_invalid_qty));
					return;
				}
				itemObj.seat_number = seat;
				itemObj.special_instruction = spec_instr;
				dlg.dismiss();
			}
		};
		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				dlg.dismiss();
			}
		};
		dlg.setButton(
				AlertDialog.BUTTON_POSITIVE,
				context.getResources().getString(R.string.ok),
				OK_Listener);
		dlg.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				context.getResources().getString(R.string.cancel),
				Cancel_Listener);

		dlg.show();
		return dlg;
	}
	

	@Override
	protected void onPause() {
		SwipeControllerSingleton.getInstance(this).pause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Allows the room account screen to open again once the user is back on this screen.
		room_inputted = false;
		SwipeControllerSingleton.getInstance(this).resume();
		// A sent order viewed on the check page gets the footer button background on the SKU/menu
		// button.
		if(orderCtrl.activeObj!=null&&!orderCtrl.activeObj.isNew()) {
			IGROAMApplication.log(getClass().getSimpleName(), "SET HIGHLIGHT");
			if(isViewCheckDetails()) btnSKUorMENU.setBackgroundResource(R.drawable.footer_button);
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void stopCardReader() {
		SwipeControllerSingleton.getInstance(this).stopCardReader();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the room account screen returns, a toast confirms when the order is now
		// pre-authed.
		if(requestCode==INPUT_ROOM) {
			if(orderCtrl.activeObj.wasPreAuth())
				ViewUtils.showToast(getString(R.string.preauth_success));
		}
	}

	
	
	/**
	 * Stores and sends the active order off the main thread, then handles the reply on the main
	 * thread: an error reply shows a failure toast, otherwise the reply is parsed with the
	 * delegate for the current typeloading and a saved toast is shown.
	 */
	private class DoTaskInBackground extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			orderCtrl.saveTemp();
			SoapObject soapObject = orderCtrl.createSendOrderRequest();
			return MiscUtils.soap(soapObject.getName(), soapObject);
		}
		@Override
		protected void onProgressUpdate(String... s) {
		}
		@Override
		protected void onPostExecute(String result) {
			theXML = result;
			IGROAMApplication.log("", "theXML=" + theXML);
			
			// The delegate is built from typeloading before it is reset to -1, so the reply is
			// parsed with the delegate that matches the request.
			DefaultHandler hander = infogenesis_ws.getInstance()
					.createNSXMLParserDelegate(typeloading);
			if (checkError()) {
				ViewUtils.showToast("Cannot save the check");
			} else {
				typeloading = -1;
				try {
					Xml.parse(result, hander);
				} catch (SAXException e) {
					e.printStackTrace();
				}
				ViewUtils.showToast("The check was saved");
			}
		}
	}
}
