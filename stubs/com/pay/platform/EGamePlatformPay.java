package com.pay.platform;

import com.alvobex.base.BaseActivity;

/**
 * Stand-in for the billing platform's activity, which is not available here. It answers as an
 * unpaid player: nothing is bought and the full-game offer is refused, so the trial stays in
 * force. Only a test may call setPaid(true); then a purchase goes through the app's own
 * SavePropsNewDataForBuySuc, ReadPropsDataToApp and SavePropsData, as the billing service would.
 */
public abstract class EGamePlatformPay extends BaseActivity {

	private static boolean paid = false;
	private static boolean fullGameBought = false;

	/** For tests only: makes the billing service answer paid (true) or unpaid (false). */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
		fullGameBought = false;
	}

	public static boolean IsDEMO() {
		return false;
	}

	@Override
	public int GetPlatformID() {
		return PLATFORM_EGAME;
	}

	public abstract void MyAppExit();

	public abstract void MyAppCancelExit();

	protected abstract void ISMSPROXY_SuspendApp();

	protected abstract void ISMSPROXY_ResumeApp();

	protected abstract void ISMSPROXY_ForceReturnToMainMenu();

	protected abstract boolean ISMSPROXY_SavePropsNewDataForBuySuc(int goods_num);

	protected abstract void ISMSPROXY_ReadPropsDataToApp(int goods_num);

	protected abstract void ISMSPROXY_SavePropsData();

	/** The platform takes no part in pause and resume here: the app handles both itself. */
	protected boolean onGameSmsProxySuspend() {
		return false;
	}

	protected boolean onGameSmsProxyResume() {
		return false;
	}

	public boolean ISMSPROXY_IsAlreadyBuy() {
		return fullGameBought;
	}

	public String ISMSPROXY_GetPropName(int goods_num) {
		switch (goods_num) {
		case 4:
			return "Mercenary squad";
		case 5:
			return "Revive";
		default:
			return "Full game";
		}
	}

	/** Asks the billing service for goods goods_num; unpaid, it is refused and nothing changes. */
	public boolean ISMSPROXY_BuyProp(int goods_num) {
		if (!paid) {
			toastDisplay("Purchase refused: " + ISMSPROXY_GetPropName(goods_num));
			return false;
		}
		if (ISMSPROXY_SavePropsNewDataForBuySuc(goods_num)) {
			ISMSPROXY_ReadPropsDataToApp(goods_num);
			ISMSPROXY_SavePropsData();
		}
		return true;
	}

	/** The full-game offer: refused while unpaid, which ends the trial game at the main menu. */
	public void ISMSPROXY_SendMsgBuyNoteShow() {
		if (paid) {
			fullGameBought = true;
		} else {
			ISMSPROXY_ForceReturnToMainMenu();
		}
	}
}
