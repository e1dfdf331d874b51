/*
 * Replaces the vanilla first-person hand render with a potato-eating animation whenever the player
 * holds or is eating a potato. Each hand render event picks the stack and the elapsed use ticks,
 * turns them into a Pose, and draws the potato with its bite count. It then draws an arm whose
 * wrist follows that pose and, for baked potatoes, steam puffs. Pose has two timelines: an urgent
 * one driven by UrgentMotion, and a normal one with an optional preparation phase, three bites and
 * a final drop.
 */
package dev.pantry.client;

import com.mojang.math.Axis;

import dev.pantry.EatingModes;
import dev.pantry.PotatoUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class PotatoHands {
	/**
	 * Maps t into the a..b span before smoothing, so with a=0 and b=10, t=5 gives smooth(0.5).
	 */
	private static float ease(float t,float a,float b){return CanRenderer.smooth((t-a)/(b-a));}
	public record Pose(float x,float y,float z,float pitch,float yaw){}
	public static Pose pose(ItemStack s,float t){return pose(s,t,false);}
	public static Pose pose(ItemStack s,float t,boolean urgent){return pose(s,t,urgent,0);}
	/**
	 * Only the urgent branch uses pt, to read the real urgent progress between ticks.
	 */
	private static Pose pose(ItemStack s,float t,boolean urgent,float pt){
		if(urgent){
			float u=UrgentUse.real(Minecraft.getInstance().player,pt), enter=UrgentMotion.enter(u),
				x,z,y,pitch,yaw,bite=ease(u,9,14),hold=ease(u,17,23),chew=UrgentMotion.chewing(u,8,16,25),exit=UrgentMotion.exit(u,28);
			x=Mth.lerp(enter,0.40F,0.00F);
			y=Mth.lerp(enter,-0.45F,-0.17F)-0.02F*chew;
			z=Mth.lerp(enter,-0.85F,-0.12F-(4.5F-3*bite-3*hold)*0.062F)-0.04F*chew;
			pitch=Mth.lerp(enter,10,0);
			yaw=Mth.lerp(enter,15,90);
			return new Pose(x,y-0.35F*exit,z,pitch,yaw);
		}
		int p=PotatoUse.preparation(s);
		float appear=ease(t,0,10);
		float x=Mth.lerp(appear,0.40F,0.30F), y=Mth.lerp(appear,-0.45F,-0.36F), z=Mth.lerp(appear,-0.85F,-0.88F), pitch=10, yaw=Mth.lerp(appear,15,90);
		// preparation phase: hold the potato up before settling into the eating pose
		if(p>0){float rest=ease(t,p-10,p);float hx=0.20F,hy=-0.28F,hz=-0.72F,hp=24,hyaw=10;
			// Two pulses, peel rising over 13–17 and falling over 22–27, then pull over 29–33 and
			// 38–43, tug the hold pose sideways and up.
			if(s.is(Items.BAKED_POTATO)){float peel=ease(t,13,17)*(1-ease(t,22,27));float pull=ease(t,29,33)*(1-ease(t,38,43));float tug=peel+pull;hx-=tug*0.08F;hy+=tug*0.025F;hz+=tug*0.05F;}
			else{float knit=ease(t,10,24);float pluck=ease(t,30,46);float steady=ease(t,50,60);float turn=knit-2*pluck+steady;float stir=ease(t,64,78)-ease(t,86,100);hx+=0.04F*turn;hp+=12*turn-7*stir;hyaw+=45*turn;hy-=0.055F*stir;}
			// appear blends from the start pose toward the hold pose, and rest then blends back to
			// the eating pose over the last 10 ticks before p.
			x=Mth.lerp(rest,Mth.lerp(appear,0.40F,hx),0.30F); y=Mth.lerp(rest,Mth.lerp(appear,-0.45F,hy),-0.36F); z=Mth.lerp(rest,Mth.lerp(appear,-0.85F,hz),-0.88F); pitch=Mth.lerp(rest,Mth.lerp(appear,10,hp),10); yaw=Mth.lerp(rest,Mth.lerp(appear,15,hyaw),90);
		}
		// Bite timing runs on et, so all bites start only after the preparation phase; bite i
		// peaks at 20+18i, which is 20, 38 and 56.
		float et=t-p;
		// three bites, each bringing a different part of the potato to the mouth
		for(int i=0;i<3;i++){float center=20+i*18;float bite=ease(et,center-8,center)*(1-ease(et,center+1,center+6));if(urgent&&et>=center-8&&et<center+10)bite=Math.max(bite,0.62F*ease(et,0,12));float nudge=i==0?-4.5F:i==1?-1.5F:1.5F;Vector3f off=new Vector3f(nudge*0.062F,0,0).rotateY((float)Math.toRadians(90));x=Mth.lerp(bite,x,-off.x);y=Mth.lerp(bite,y,-0.17F);z=Mth.lerp(bite,z,-0.12F-off.z);pitch=Mth.lerp(bite,pitch,0);yaw=Mth.lerp(bite,yaw,90);}
		// After the third bite the potato drops 0.35 over et 56–62.
		y-=0.35F*ease(et,56,62);
		return new Pose(x,y,z,pitch,yaw);
	}
	@SubscribeEvent public static void render(RenderHandEvent e){
		EatingLifecycle.check();
		if(!EatingModes.custom(Minecraft.getInstance().player)) return;
		var p=Minecraft.getInstance().player;
		if(p==null) return;
		// own is true only while the player is actively eating a potato.
		boolean own=p.isUsingItem()&&PotatoUse.isPotato(p.getUseItem());
		if(!own&&PunchyCompat.usesPunchyHold()) return;
		if(own&&e.getHand()!=p.getUsedItemHand()) return;
		var s=own?p.getUseItem():e.getItemStack();
		// Nothing is drawn here when the player is using some other item, so vanilla renders it.
		if(!PotatoUse.isPotato(s)||(p.isUsingItem()&&!own)) return;
		e.setCanceled(true);
		// The view is mirrored when a left-handed player uses the main hand or a right-handed
		// player uses the off hand.
		boolean mirror=(p.getMainArm()==HumanoidArm.LEFT)^(e.getHand()==InteractionHand.OFF_HAND);
		// Gives elapsed ticks including the partial tick, or 0 when the potato is only held.
		float t=own?PotatoUse.duration(s)-UrgentUse.remaining(p,e.getPartialTick()):0;
		var v=pose(s,t,UrgentUse.active(p),e.getPartialTick()); var ps=e.getPoseStack(); var buf=e.getMultiBufferSource(); int light=e.getPackedLight();
		ps.pushPose(); if(!own) CanHands.attackSwing(p,e,ps);
		if(mirror) ps.scale(-1,1,1);
		ps.pushPose();
		// The 0.062 scale matches the 0.062 unit of the bite nudges.
		ps.translate(v.x,v.y,v.z);ps.mulPose(Axis.XP.rotationDegrees(v.pitch));ps.mulPose(Axis.YP.rotationDegrees(v.yaw));ps.scale(0.062F,0.062F,0.062F);
		PantryClient.crunchRenderer().draw(s,own?PotatoUse.bites(s,t):0,ps,buf,light);
		ps.popPose();
		// A fixed wrist offset is rotated with the pose and moved onto the potato, so the arm ends
		// where the potato is drawn.
		Vector3f wrist=new Vector3f(0.2976F,-0.06F,0.06F).rotateY((float)Math.toRadians(v.yaw)).rotateX((float)Math.toRadians(v.pitch)).add(v.x,v.y,v.z);
		CanHands.arm(p,false,ps,buf,light,wrist.x,wrist.y,wrist.z,mirror);
		// Five puffs cycle every 18 ticks, each 3 ticks apart; at st=9, i=0 gives q=0.5 and alpha
		// 85. While eating they fade over 36–48.
		if(s.is(Items.BAKED_POTATO)&&(!own||t<48)){float st=own?t:p.tickCount+e.getPartialTick();for(int i=0;i<5;i++){float q=((st+i*3)%18)/18,a=(float)Math.sin(q*Math.PI)*(own?1-ease(t,36,48):1);WarmSteam.puff(ps,buf,light,v.x+(i-2)*0.027F+0.013F*(float)Math.sin(q*6+i),v.y+0.15F+q*0.20F,v.z,0.013F+q*0.016F,(int)(85*a));}
			// Bursts at ticks 16 and 32 last 9 ticks, sending three puffs 0.1 apart toward the
			// potato.
			for(float launch:new float[]{16,32}){if(!own||t<launch||t>=launch+9)continue;float q=(t-launch)/9;for(int i=0;i<3;i++){float k=Math.max(0,q-i*0.1F);WarmSteam.puff(ps,buf,light,Mth.lerp(k,0,v.x),Mth.lerp(k,-0.08F,v.y+0.15F),Mth.lerp(k,-0.18F,v.z),0.008F+k*0.01F,(int)(45*(1-k)));}}
		}
		// Matches the outer push, undoing the swing and the mirror.
		ps.popPose();
	}
}
