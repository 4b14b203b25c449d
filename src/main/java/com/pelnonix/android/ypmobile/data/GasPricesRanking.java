/*
 * Stores fuel price figures for diesel, midgrade, premium and regular: best and worst prices plus
 * best and good cutoffs. getBestCutoff and getGoodCutoff pick a cutoff by a grade id string.
 * marshall and unmarshall copy all sixteen doubles through a keyed DataBlobStream so the ranking
 * can travel in a Parcel. CREATOR builds an empty instance and fills it through DataBlob's
 * inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class GasPricesRanking extends DataBlob {

	public double bestDiesel;
	public double bestMidgrade;
	public double bestPremium;
	public double bestRegular;

	public double bestCutoffDiesel;
	public double bestCutoffMidgrade;
	public double bestCutoffPremium;
	public double bestCutoffRegular;

	public double goodCutoffDiesel;
	public double goodCutoffMidgrade;
	public double goodCutoffPremium;
	public double goodCutoffRegular;

	public double worstDiesel;
	public double worstMidgrade;
	public double worstPremium;
	public double worstRegular;

	public GasPricesRanking() {
	}

	/**
	 * Grade ids are matched exactly and case-sensitively. Because equals is called on the literal,
	 * a null id falls through to the fallback.
	 */
	public double getBestCutoff(final String gradeId) {

		if ("regular".equals(gradeId)) {
			return this.bestCutoffRegular;
		}
		if ("midgrade".equals(gradeId)) {
			return this.bestCutoffMidgrade;
		}
		if ("premium".equals(gradeId)) {
			return this.bestCutoffPremium;
		}
		if ("diesel".equals(gradeId)) {
			return this.bestCutoffDiesel;
		}
		// Any other id falls back to regular; for example, getBestCutoff("Diesel") or
		// getBestCutoff(null) returns bestCutoffRegular.
		return this.bestCutoffRegular;
	}

	/**
	 * Uses the same mapping and regular fallback as getBestCutoff, over the good cutoff fields.
	 */
	public double getGoodCutoff(final String gradeId) {

		if ("regular".equals(gradeId)) {
			return this.goodCutoffRegular;
		}
		if ("midgrade".equals(gradeId)) {
			return this.goodCutoffMidgrade;
		}
		if ("premium".equals(gradeId)) {
			return this.goodCutoffPremium;
		}
		if ("diesel".equals(gradeId)) {
			return this.goodCutoffDiesel;
		}
		return this.goodCutoffRegular;
	}

	// ====================================================================================================
	// Parcelable

	@Override
	public byte[] marshall() {
		
		final DataBlobStream s = new DataBlobStream();

		// Each key written here must be read under the same name and type in unmarshall, which
		// reads the four groups in the same order.
		s.write("bestDiesel", this.bestDiesel);
		s.write("bestMidgrade", this.bestMidgrade);
		s.write("bestPremium", this.bestPremium);
		s.write("bestRegular", this.bestRegular);

		s.write("bestCutoffDiesel", this.bestCutoffDiesel);
		s.write("bestCutoffMidgrade", this.bestCutoffMidgrade);
		s.write("bestCutoffPremium", this.bestCutoffPremium);
		s.write("bestCutoffRegular", this.bestCutoffRegular);

		s.write("goodCutoffDiesel", this.goodCutoffDiesel);
		s.write("goodCutoffMidgrade", this.goodCutoffMidgrade);
		s.write("goodCutoffPremium", this.goodCutoffPremium);
		s.write("goodCutoffRegular", this.goodCutoffRegular);

		s.write("worstDiesel", this.worstDiesel);
		s.write("worstMidgrade", this.worstMidgrade);
		s.write("worstPremium", this.worstPremium);
		s.write("worstRegular", this.worstRegular);

		return s.marshall();
	}

	@Override
	public void unmarshall(byte[] b) {
		
		final DataBlobStream s = new DataBlobStream(b);

		this.bestDiesel = s.readDouble("bestDiesel");
		this.bestMidgrade = s.readDouble("bestMidgrade");
		this.bestPremium = s.readDouble("bestPremium");
		this.bestRegular = s.readDouble("bestRegular");

		this.bestCutoffDiesel = s.readDouble("bestCutoffDiesel");
		this.bestCutoffMidgrade = s.readDouble("bestCutoffMidgrade");
		this.bestCutoffPremium = s.readDouble("bestCutoffPremium");
		this.bestCutoffRegular = s.readDouble("bestCutoffRegular");

		this.goodCutoffDiesel = s.readDouble("goodCutoffDiesel");
		this.goodCutoffMidgrade = s.readDouble("goodCutoffMidgrade");
		this.goodCutoffPremium = s.readDouble("goodCutoffPremium");
		this.goodCutoffRegular = s.readDouble("goodCutoffRegular");

		this.worstDiesel = s.readDouble("worstDiesel");
		this.worstMidgrade = s.readDouble("worstMidgrade");
		this.worstPremium = s.readDouble("worstPremium");
		this.worstRegular = s.readDouble("worstRegular");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<GasPricesRanking>() {
		@Override
		public GasPricesRanking createFromParcel(Parcel in) {

			// The empty constructor leaves every price at 0.0 until the parcel data is read.
			final GasPricesRanking item = new GasPricesRanking();
			item.readFromParcel(in);
			return item;
		}

		@Override
		public GasPricesRanking[] newArray(int size) {
			return new GasPricesRanking[size];
		}
	};
}
