package cn.sysavex.wallet.client.framework.api;

import android.content.Context;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.SimAllianceUICC;
import com.zenrevan.wallet.core.se.instance.Applet;
import com.zenrevan.wallet.core.se.instance.CampusXinKaiPu;
import com.zenrevan.wallet.core.se.instance.Membership;
import com.zenrevan.wallet.core.se.instance.OthersZJ;
import com.zenrevan.wallet.core.se.instance.PBOC;
import com.zenrevan.wallet.core.se.instance.TransitBJ;
import com.zenrevan.wallet.core.se.instance.TransitCommon;
import com.zenrevan.wallet.core.se.instance.TransitDaLian;
import com.zenrevan.wallet.core.se.instance.TransitHEB;
import com.zenrevan.wallet.core.se.instance.TransitHongCheng;
import com.zenrevan.wallet.core.se.instance.TransitJiNan;
import com.zenrevan.wallet.core.se.instance.TransitQD;
import com.zenrevan.wallet.core.se.instance.TransitSY;
import com.zenrevan.wallet.core.se.instance.TransitSZ;
import com.zenrevan.wallet.core.se.instance.TransitSuZhou;
import com.zenrevan.wallet.core.se.instance.TransitWH;
import com.zenrevan.wallet.core.se.instance.TransitZZ;
import com.zenrevan.wallet.core.se.instance.TransitZhouShan;
import com.zenrevan.wallet.core.se.instance.WOPrepaid;
import com.zenrevan.wallet.core.se.instance.WalletApplet;

import org.simalliance.openmobileapi.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sysavex.wallet.client.framework.model.TransitDetail;

/**
 * The SIM secure element for the wallet: card data read by the applet reader of each card code
 * (2 PBOC credit, 3 PBOC debit, 4 PBOC e-cash, 5 Beijing, 7 others, 8 membership, 9 operator
 * prepaid, 10 Wuhan, 11 Harbin, 12 Qingdao, 13 Shenyang, 14 Shenzhen, 15 Suzhou, 16 and 22
 * campus card, 17 Dalian, 18 Jinan, 19 Hongcheng, 20 Zhoushan, 21 generic transit, 0x17
 * Zaozhuang), raw channels and APDUs for the SP apps, the wallet applet's mobile id, and the CRS.
 * A read that fails gives "" (balance in fen).
 */
public class SEManager {
	private final ISEMedia seMedia;
	private final CRSManager crsManager;
	private final Map<String, Channel> channels = new HashMap<String, Channel>();

	public SEManager(Context context) {
		seMedia = new SimAllianceUICC(context);
		crsManager = new CRSManager(this, seMedia, context);
		try {
			seMedia.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Waits up to 3 s for the SE service to bind. */
	public boolean isSEConnected() {
		for (int i = 0; i < 30 && !seMedia.isConnected(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return seMedia.isConnected();
	}

	public CRSManager getCrsManager() {
		return crsManager;
	}

	/** The wallet id of the wallet management applet; -17 when it isn't installed. */
	public String getMobileId() throws SException {
		if (!isSEConnected()) {
			throw new SException(-1);
		}
		return new WalletApplet(seMedia).getWalletId();
	}

	private Applet applet(int code, String aid) {
		switch (code) {
			case 2: case 3: case 4: return new PBOC(seMedia, aid);
			case 5: return new TransitBJ(seMedia, aid);
			case 7: return new OthersZJ(seMedia, aid);
			case 8: return new Membership(seMedia);
			case 9: return new WOPrepaid(seMedia);
			case 10: return new TransitWH(seMedia, aid);
			case 11: return new TransitHEB(seMedia, aid);
			case 12: return new TransitQD(seMedia, aid);
			case 13: return new TransitSY(seMedia, aid);
			case 14: return new TransitSZ(seMedia, aid);
			case 15: return new TransitSuZhou(seMedia, aid);
			case 16: case 22: return new CampusXinKaiPu(seMedia, aid);
			case 17: return new TransitDaLian(seMedia, aid);
			case 18: return new TransitJiNan(seMedia, aid);
			case 19: return new TransitHongCheng(seMedia, aid);
			case 20: return new TransitZhouShan(seMedia, aid);
			case 21: return new TransitCommon(seMedia, aid);
			case 0x17: return new TransitZZ(seMedia, aid);
			default: return null;
		}
	}

	private Applet applet(int code, String aid, TransitDetail detail) {
		Applet a = applet(code, aid);
		if (a instanceof TransitCommon && detail != null) {
			TransitCommon t = (TransitCommon) a;
			t.setB_cmds(detail.getBalanceCmds());
			t.setB_regex_rule(detail.getBalanceRegexRule());
			t.setC_cmds(detail.getCardNoCmds());
			t.setC_regex_rule(detail.getCardNoRegexRule());
		}
		return a;
	}

	public String getCardNumber(int code, String aid) {
		return getCardNumber(code, aid, null);
	}

	public String getCardNumber(int code, String aid, TransitDetail detail) {
		Applet a = applet(code, aid, detail);
		try {
			if (a == null || !isSEConnected()) {
				return "";
			}
			if (a instanceof PBOC) {
				((PBOC) a).getData();
			}
			return code == 22 ? ((CampusXinKaiPu) a).getCardNumberE() : a.getCardNumber();
		} catch (SException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getBalance(int code, String aid) {
		return getBalance(code, aid, null);
	}

	public String getBalance(int code, String aid, TransitDetail detail) {
		Applet a = applet(code, aid, detail);
		try {
			if (a == null || !isSEConnected()) {
				return "";
			} else if (a instanceof PBOC) {
				return ((PBOC) a).getCashBalance();
			} else if (a instanceof WOPrepaid) {
				return ((WOPrepaid) a).getCashBalance();
			}
			return String.valueOf(code == 22 ? ((CampusXinKaiPu) a).getBalanceE() : a.getBalance());
		} catch (SException e) {
			e.printStackTrace();
			return "";
		}
	}

	private PBOC pboc(int code, String aid) {
		PBOC p = new PBOC(seMedia, aid);
		if (code >= 2 && code <= 4 && isSEConnected()) {
			p.getData();
		}
		return p;
	}

	public String getCardHolderName(int code, String aid) {
		return pboc(code, aid).getHolderName();
	}

	/** YYMM. */
	public String getExpirationDate(int code, String aid) {
		return pboc(code, aid).getExpirationDate();
	}

	public String getCVN(String aid) {
		try {
			return isSEConnected() ? new PBOC(seMedia, aid).getCVN() : "";
		} catch (SException e) {
			return "";
		}
	}

	/** Membership record for a service: record number, card number, expiry, password. */
	public List<String> getCardInfo(int code, String serviceId) {
		Membership m = new Membership(seMedia);
		try {
			if (isSEConnected()) {
				m.getInforFile(serviceId);
			}
		} catch (SException e) {
			e.printStackTrace();
		}
		return m.getCardInfo();
	}

	/** type "0": payments, else top-ups. */
	public List<WOPrepaid.TransHistory> getTransactionHistory(String aid, String type) {
		return isSEConnected() ? new WOPrepaid(seMedia).getTransactionHistory(type) : new ArrayList<WOPrepaid.TransHistory>();
	}

	public String getWoCardStatus() {
		try {
			return isSEConnected() ? new WOPrepaid(seMedia).getStatus() : "";
		} catch (SException e) {
			return "";
		}
	}

	/** The applet's select response (6A82 when absent); null without the SE. */
	public byte[] openSEChannel(byte[] aid) {
		try {
			return isSEConnected() ? seMedia.openChannel(aid) : null;
		} catch (SException e) {
			return null;
		}
	}

	public void closeSEChannel() {
		seMedia.closeChannel();
	}

	/**
	 * A SELECT by name reopens the channel on that applet, as the OTA proxy does; null when no
	 * channel is open or the SE fails.
	 */
	public byte[] transceiveAPDU(byte[] apdu) {
		if (apdu != null && apdu.length > 5 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04) {
			byte[] aid = new byte[apdu[4] & 0xFF];
			System.arraycopy(apdu, 5, aid, 0, aid.length);
			return openSEChannel(aid);
		}
		try {
			return seMedia.exchangeAPDU(apdu);
		} catch (IOException e) {
			return null;
		} catch (SException e) {
			return null;
		}
	}

	/** Opens a channel of its own under channelKey; returns the key, or null if the applet is absent. */
	public String openSEMultiChannel(byte[] aid, String channelKey) {
		try {
			Channel channel = isSEConnected() ? seMedia.openMultiChannel(aid) : null;
			if (channel == null) {
				return null;
			}
			closeSEMultiChannel(channelKey);
			synchronized (channels) {
				channels.put(channelKey, channel);
			}
			return channelKey;
		} catch (SException e) {
			return null;
		}
	}

	public byte[] transceiveMultiAPDU(byte[] apdu, String channelKey) {
		Channel channel;
		synchronized (channels) {
			channel = channels.get(channelKey);
		}
		try {
			return channel == null ? null : seMedia.exchangeMultiAPDU(apdu, channel);
		} catch (IOException e) {
			return null;
		} catch (SException e) {
			return null;
		}
	}

	public void closeSEMultiChannel(String channelKey) {
		Channel channel;
		synchronized (channels) {
			channel = channels.remove(channelKey);
		}
		if (channel != null) {
			seMedia.closeMultiChannel(channel);
		}
	}
}
