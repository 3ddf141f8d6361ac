package com.garnelor.kross.coriolis;

/**
 * Record of the optigas sizing: accuracy figures, the viscosity in mPa·s and the pipe geometry
 * (lengths and diameters in mm, bend angle in degrees) with the loss coefficients.
 */
public final class OptigasData extends CalcRecord {
	double baseError;
	double nominalError;
	double nominalFlowPercent;
	double viscosityMPas;
	double ioPipeDiameter;
	double ioPipeLength;
	double bendDiameter;
	double inletStraightPipe;
	double inletSpacing;
	double bend1Radius;
	double bend1Angle;
	double verticalDistance;
	double reductionLossCoefficient;
	double expansionLossCoefficient;
	double firstBendLossCoefficient;
	double mainBendLossCoefficient;

	protected OptigasData() {
	}
}
