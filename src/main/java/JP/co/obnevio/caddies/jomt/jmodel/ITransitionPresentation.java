package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITransitionPresentation extends IBinaryRelationPresentation {
}
